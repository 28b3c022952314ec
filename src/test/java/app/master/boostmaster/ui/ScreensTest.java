/*
 * Checks the other paths from CleanActivity: the already-cleaned view, the moves to Optimize and
 * Menu, the ad popup, the rate dialog and the notification. Most tests store a clean time of now
 * before launching, which opens the already-cleaned view instead of a scan. AppPrefs, AdManager
 * and PopupManager are read back directly to see what the UI changed. launch, idle and texts come
 * from CleanActivityTest.
 */
package app.master.boostmaster.ui;

import static app.master.boostmaster.ui.CleanActivityTest.idle;
import static app.master.boostmaster.ui.CleanActivityTest.launch;
import static app.master.boostmaster.ui.CleanActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.master29.secure.clean.power.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.master.boostmaster.manager.AdManager;
import app.master.boostmaster.manager.PopupManager;
import app.master.boostmaster.prefs.AppPrefs;

/**
 * The already-cleaned screen, back, settings, the ad button, ads, rating and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static CleanActivity launchCleaned() throws Exception {
        // A clean time of now hides the clean button, so launch stops waiting at once.
        AppPrefs.getInstance().setLastCleanTime(System.currentTimeMillis());
        return launch(new Intent());
    }

    @Test
    public void alreadyCleanedShowsTheStoredSizeOrTheDefault() throws Exception {
        CleanActivity activity = launchCleaned();
        assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());
        // With no stored size the view shows 30.9MB, which is formatBytes(32400000) as
        // CleanerRulesTest shows.
        assertEquals("Back|Settings|Ad|30.9MB|Cleaned|Enjoying the cleaner? Rate us!|Ad 1|",
                texts(activity.findViewById(R.id.main_container)));
        AppPrefs.getInstance().setCleanedSize("12.5MB");
        // A stored size is shown exactly as stored, without reformatting.
        assertTrue(texts(launchCleaned().findViewById(R.id.main_container)).contains("|12.5MB|"));
    }

    @Test
    public void backOpensOptimizeWithTheAdOnceAfterACleanElseCloses() throws Exception {
        CleanActivity activity = launchCleaned();
        activity.findViewById(R.id.already_cleaned_back).performClick();
        Intent optimize = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        // The first back after a clean carries ad key 2 to OptimizeActivity and finishes this
        // activity with the left-enter animation.
        assertEquals(2, optimize.getIntExtra("fullscreen_adkey", 0));
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.activity_left_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        activity.onBackPressed();
        // A second back starts the activity again but without the key, so the ad is offered once.
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("fullscreen_adkey"));
        // Opening OptimizeActivity with the keyed intent shows the fullscreen ad, which appears
        // here as a toast.
        Robolectric.buildActivity(OptimizeActivity.class, optimize).setup();
        assertEquals("Fullscreen ad 2", ShadowToast.getTextOfLatestToast());

        // Clock value 0 gives no recent clean, so the scan screen opens, and back there only
        // finishes the activity.
        AppPrefs.getInstance().setLastCleanTime(0);
        activity = launch(new Intent());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void settingsButtonsOpenTheMenu() throws Exception {
        for (CleanActivity activity : new CleanActivity[]{launch(new Intent()), launchCleaned()}) {
            // main_content is shown on the scan screen, whose title holds the settings button. The
            // already-cleaned view has its own.
            activity.findViewById(activity.findViewById(R.id.main_content).isShown()
                    ? R.id.main_title_right_button : R.id.already_cleaned_system_setting).performClick();
            assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(R.anim.activity_right_enter, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        }
    }

    @Test
    public void adButtonShowsThePopupThatBackClosesGivingTheStatusBarItsColour() throws Exception {
        CleanActivity activity = launch(new Intent());
        int color = activity.getWindow().getStatusBarColor();
        activity.findViewById(R.id.main_title_ad_button).performClick();
        // Gives the popup 600 ms of looper time to open.
        idle(600);
        PopupManager popup = PopupManager.getInstance(activity);
        assertTrue(popup.isShowing());
        assertEquals(activity.getResources().getColor(R.color.pop_view_bg_start_color), activity.getWindow().getStatusBarColor());
        activity.onBackPressed();
        assertFalse(popup.isShowing() || activity.isFinishing());
        // Closing the popup with back restores the status bar colour read before it opened, and
        // does not finish the activity.
        assertEquals(color, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void rateDialogAtStageFiveAndRatingHidesTheCard() throws Exception {
        // Stage 5 makes the launch open the rate dialog by itself.
        AppPrefs.getInstance().setRateStage(5);
        CleanActivity activity = launchCleaned();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // Declining closes the dialog without marking the app as rated.
        assertFalse(dialog.isShowing() || AdManager.getInstance(activity).hasRated());

        activity.findViewById(R.id.already_cleaned_rate_layout).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Accepting from the card opens this package's store page and marks the app as rated,
        // after which shouldShowRate is false.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(AdManager.getInstance(activity).hasRated());
        assertFalse(AdManager.getInstance(activity).shouldShowRate());

        activity = launchCleaned();
        assertEquals(View.GONE, activity.findViewById(R.id.already_cleaned_rate_layout).getVisibility());
        // The latest dialog is still the one dismissed earlier, so no new dialog opened on this
        // launch.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void openedFromTheNotificationCancelsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(10086, new Notification());
        // launch copies the "from" extra onto the launcher intent.
        launch(new Intent().putExtra("from", "notification"));
        assertNull(shadowOf(notifications).getNotification(10086));
    }
}
