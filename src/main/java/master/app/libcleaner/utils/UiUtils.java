/*
 * Reads the screen width and converts dip to pixels, both from the system display metrics rather
 * than an activity's.
 */
package master.app.libcleaner.utils;

import android.content.res.Resources;

public class UiUtils {
    public static int getScreenWidthPixels() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int dipToPx(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
