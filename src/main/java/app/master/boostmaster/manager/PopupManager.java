/*
 * Keeps one process-wide PopupManager whose PopupWindow holds a colored FrameLayout that
 * AdManager.loadAd fills with the clean-result ad key. Each show builds a new window and replaces
 * the stored one, so isShowing and dismiss act on the latest popup. The caller passes the status
 * bar color to restore, and the dismiss listener puts it back.
 */
package app.master.boostmaster.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.master29.secure.clean.power.app.R;

/**
 * The ad popup of the ad buttons.
 */
public class PopupManager {
    private static PopupManager instance;
    private PopupWindow popup;

    public static PopupManager getInstance(Context context) {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * Shows the ad panel at the anchor; when it closes, the status bar gets back statusBarColor.
     */
    public void show(final Activity activity, View anchor, int x, int y, final int statusBarColor) {
        FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundColor(activity.getResources().getColor(R.color.pop_view_bg_start_color));
        AdManager.getInstance(activity).loadAd(panel, 10, activity.getResources().getInteger(R.integer.AD_CLEAN_RESULT));
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An outside touch closes the popup, which runs the dismiss listener and so restores the
        // status bar.
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // setStatusBarColor exists from Lollipop on; on older systems the color is left as
                // it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(statusBarColor);
                }
            }
        });
        popup.showAsDropDown(anchor, x, y);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * Call only after show has run once, since popup starts null; isShowing is the check that
     * allows for that.
     */
    public void dismiss() {
        popup.dismiss();
    }
}
