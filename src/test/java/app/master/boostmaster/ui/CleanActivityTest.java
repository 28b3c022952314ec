/*
 * Drives CleanActivity under Robolectric against a fixed set of junk files and one running
 * process. It checks the scan's groups and sizes, the tick states in the list, and what the clean
 * deletes and stores. Before each test, files are written into external storage and a package and
 * a process are registered. The ProcessMemory shadow then gives that process a size. launch, idle
 * and texts are shared with the other test classes. launch must come after the files exist,
 * because the scan starts when the activity is set up.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.master29.secure.clean.power.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.master.boostmaster.adapter.TrashExpandableAdapter;
import app.master.boostmaster.bean.GroupInfo;
import app.master.boostmaster.prefs.AppPrefs;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashSysGroup;
import master.app.libcleaner.space.TrashViewItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.utils.StringUtils;

/**
 * The scan on open, choosing what to clean, and the clean.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CleanActivityTest.ProcessMemory.class, qualifiers = "w360dp-h800dp")
public class CleanActivityTest {
    /**
     * Gives every process 2 MB of memory, where Robolectric answers null.
     */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * Returns one entry however many pids are asked for. A caller asking about several
         * processes therefore gets a single answer.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Debug.MemoryInfo counts in kilobytes, so 2048 becomes the 2MB shown for
            // com.example.game.
            info.otherPss = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Kept so the tests can check which files survive a clean. empty is a folder with no content.
     */
    private File log, tmp, apk, thumbnail, cache, empty;
    private CleanActivity activity;
    private ExpandableListView list;

    @Before
    public void layOutJunk() throws IOException {
        // Sizes are in bytes. The System Junk group later sums t1.jpg, file.tmp and app.log: 20000
        // + 1000 + 3000 = 24000.
        log = write("logs/app.log", 3000);
        tmp = write("Download/file.tmp", 1000);
        apk = write("Download/old.apk", 50000);
        thumbnail = write("DCIM/.thumbnails/t1.jpg", 20000);
        cache = write("Android/data/com.example.game/cache/c.bin", 7000);
        // Not junk; it is written only so the clean test can check that it remains.
        write("Download/notes.txt", 500);
        empty = new File(storage, "empty");
        // mkdirs returns false when the folder already exists, so this also asserts that storage
        // starts without it.
        assertTrue(empty.mkdirs());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // The installed package and the running process of the same name are what the first scan
        // test sees as the com.example.game rows under App Memory and App Cache.
        shadowOf(context.getPackageManager()).installPackage(game);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.game";
        process.pid = 42;
        // Replaces the whole process list, so this is the only process the activity can see.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private File write(String path, int size) throws IOException {
        File file = new File(storage, path);
        // The result is ignored, since the folder often exists already; Download, for example,
        // holds three files.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, so the file's length equals size. An existing file is
            // overwritten; one test rewrites file.tmp to 5 bytes this way.
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Starts the launcher activity of the manifest and runs the main looper until the scan ends.
     */
    public static CleanActivity launch(Intent extras) throws ClassNotFoundException, InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Copies the given intent's extras onto the manifest's launcher intent, which is how a
        // test passes "from". Without a launcher activity the call gives null and this line
        // throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtras(extras);
        // asSubclass throws if the launcher is not a CleanActivity. setup carries the activity
        // through create, start, resume and visible.
        CleanActivity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(CleanActivity.class), intent).setup().get();
        View clean = activity.findViewById(R.id.main_clean_button);
        // Each round gives the scan thread 10 ms of real time and advances the main looper 100 ms.
        // The loop stops once the button is enabled, at once if the button is hidden (the
        // already-cleaned screen), or after about 3 s of real time.
        for (int i = 0; i < 300 && clean.isShown() && !clean.isEnabled(); i++) {
            Thread.sleep(10);
            idle(100);
        }
        // the scan's thread posts the result after it enables the button
        Thread.sleep(200);
        // Runs 3 s of looper time so posted work, such as the header's count-up, finishes before
        // anything is checked.
        idle(3000);
        return activity;
    }

    static void idle(long millis) {
        // In paused looper mode this advances the looper's clock and runs only the tasks that fall
        // due. No real time passes, which is why callers also sleep to let background threads move
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void scan() throws Exception {
        activity = launch(new Intent());
        list = activity.findViewById(R.id.expandablaListView);
        // down to the last row
        list.scrollListBy(150);
        idle(100);
    }

    /**
     * The row of the list that shows the given name.
     */
    private View row(String name) {
        // Only rows currently on screen are searched; an off-screen name ends in the
        // AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.item_name);
            if (text != null && text.getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void clean() throws Exception {
        activity.findViewById(R.id.main_clean_button).performClick();
        // The empty folder going away is taken as the sign that deletion has run, waiting at most
        // 500 × 10 ms. The extra sleep and 13 s of looper time let the result screen appear.
        for (int i = 0; i < 500 && empty.exists(); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        idle(13000);
    }

    /**
     * Every text shown under the view, each followed by '|'.
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            // Hidden or empty texts add nothing. isShown also checks ancestors, so the texts under
            // a hidden group drop out as well.
            return view.isShown() && ((TextView) view).length() > 0 ? ((TextView) view).getText() + "|" : "";
        }
        String texts = "";
        // A plain View fails the instanceof test and gives "". Children are visited depth-first in
        // order, so texts come out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    public void scanShowsEveryGroupWithItsSizeAndEnablesClean() throws Exception {
        scan();
        assertTrue(activity.findViewById(R.id.main_clean_button).isEnabled());
        // 2 MB of memory and 84000 bytes of files, with the empty folder's own size; the count-up
        // shows whole MB
        assertEquals("2.0|MB|2.1MB|Trash found|", texts(activity.findViewById(R.id.header_view)));
        // Worked sizes, formatted in steps of 1024: 7000 → 6.8KB, 20000 → 19.5KB, 3000 → 2.9KB,
        // 50000 → 48.8KB, and 1000 stays 1000B. The folder's length depends on the file system, so
        // it is formatted at run time. Groups come in the order App Memory, App Cache, System
        // Junk, Unused APK.
        assertEquals("App Memory|2MB|com.example.game|2MB|App Cache|6.8KB|c.bin|6.8KB|System Junk|"
                        + StringUtils.formatBytes(24000 + empty.length()) + "|t1.jpg|19.5KB|file.tmp|1000B|app.log|2.9KB|empty|"
                        + StringUtils.formatBytes(empty.length()) + "|Unused APK|48.8KB|old.apk|48.8KB|",
                texts(list).replace("|Clean|", ""));
    }

    @Test
    public void aGroupOfMoreThanAThousandItemsIsShown() throws Exception {
        // System Junk, group 2, then holds these 1000 files plus file.tmp, app.log, t1.jpg and
        // empty: 1004 children, the last at index 1003.
        for (int i = 0; i < 1000; i++) {
            write("temp/" + i + ".tmp", 1);
        }
        scan();
        assertTrue(texts(activity.findViewById(R.id.header_view)).endsWith("|Trash found|"));
        // Asking the adapter directly with no convertView builds that row without scrolling to it.
        View last = list.getExpandableListAdapter().getChildView(2, 1003, true, null, list);
        assertTrue(((CheckBox) last.findViewById(R.id.item_check)).isChecked());
    }

    @Test
    public void aFirstFindUnderAKilobyteIsCountedUp() throws Exception {
        // as on a phone that shows other apps no process: only this app's own, which is skipped
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.processName = context.getPackageName();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));
        // What remains is app.log, old.apk, the empty folder and a 5-byte file.tmp. The test only
        // checks that the header reaches its final text.
        assertTrue(cache.delete() && thumbnail.delete());
        write("Download/file.tmp", 5);
        scan();
        assertTrue(texts(activity.findViewById(R.id.header_view)).endsWith("|Trash found|"));
    }

    @Test
    public void untickedItemsAndGroupsStayAndGroupsExpandAndScroll() throws Exception {
        scan();
        // Scrolling the list in scan moved the header up.
        assertTrue(activity.findViewById(R.id.header_view).getTranslationY() < 0);

        row("app.log").findViewById(R.id.item_check).performClick();
        // Unticking the group's box also unticks its item, old.apk.
        row("Unused APK").findViewById(R.id.item_check).performClick();
        idle(100);
        assertFalse(((CheckBox) row("old.apk").findViewById(R.id.item_check)).isChecked());

        View group = row("App Cache");
        // App Cache is group 1. The first click collapsing it shows that groups start expanded.
        list.performItemClick(group, list.getPositionForView(group), 0);
        assertFalse(list.isGroupExpanded(1));
        list.performItemClick(group, list.getPositionForView(group), 0);
        assertTrue(list.isGroupExpanded(1));

        clean();
        // Unticked files remain, while the ticked ones in the same groups are deleted.
        assertTrue(log.exists() && apk.exists());
        assertFalse(tmp.exists() || cache.exists() || thumbnail.exists() || empty.exists());
    }

    @Test
    public void cleanRemovesTheSelectedJunkShowsTheResultAndStoresIt() throws Exception {
        scan();
        clean();
        assertFalse(log.exists() || tmp.exists() || apk.exists() || cache.exists() || thumbnail.exists() || empty.exists());
        assertTrue(new File(storage, "Download/notes.txt").exists());
        // The shadow records the package passed to killBackgroundProcesses.
        assertEquals("com.example.game", shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.clean_finished_layout).getVisibility());
        // The cleaned size is the same total the header showed after the scan.
        assertEquals("2.1MB|Cleaned|Enjoying the cleaner? Rate us!|Ad 1|", texts(activity.findViewById(R.id.clean_finished_layout)));
        assertEquals("Cleaned", ((TextView) activity.findViewById(R.id.boosting)).getText().toString());
        assertEquals("Fullscreen ad 2", ShadowToast.getTextOfLatestToast());
        AppPrefs prefs = AppPrefs.getInstance();
        // Stored results: the size string, a count of 1, rate stage 1, and a clean time within the
        // last minute.
        assertEquals("2.1MB", prefs.getCleanedSize());
        assertEquals(1, prefs.getCleanCount());
        assertEquals(1, prefs.getRateStage());
        assertTrue(System.currentTimeMillis() - prefs.getLastCleanTime() < 60000);
        assertEquals("master.app.boostmaster.clean", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        activity.findViewById(R.id.cleaned_finish_setting).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tickingAGroupTicksItsItemsAndAnItemOnlyItself() {
        // Checks the adapter on its own, with no activity. groupStates and childStates are handed
        // to the adapter, so clicks on its views are visible here.
        TrashViewItem a = new TrashViewItem(TrashType.LOG_FILE, "a.log", "/a.log", 1);
        TrashViewItem b = new TrashViewItem(TrashType.TEMP_FILE, "b.tmp", "/b.tmp", 1);
        a.setChecked(true);
        b.setChecked(true);
        TrashGroup group = new TrashSysGroup();
        group.fillTrashes(Arrays.asList(a, b));
        HashMap<Integer, Boolean> groupStates = new HashMap<>();
        groupStates.put(0, true);
        // Indexed [group][child]; both children start ticked, like the items.
        boolean[][] childStates = {{true, true}};
        TrashExpandableAdapter adapter = new TrashExpandableAdapter(context, Collections.singletonList(group),
                new ArrayList<GroupInfo>(), groupStates, true, new ArrayList<Long>(), childStates);
        // Clicking a ticked group's box clears the group, both children in the array, and both
        // items.
        adapter.getGroupView(0, true, null, null).findViewById(R.id.item_check).performClick();
        assertFalse(groupStates.get(0) || childStates[0][0] || childStates[0][1] || a.isChecked() || b.isChecked());
        // Ticking one child leaves the group unticked while its sibling a is still unticked.
        adapter.getChildView(0, 1, true, null, null).findViewById(R.id.item_check).performClick();
        assertTrue(childStates[0][1] && b.isChecked());
        assertFalse(childStates[0][0] || a.isChecked() || groupStates.get(0));
    }
}
