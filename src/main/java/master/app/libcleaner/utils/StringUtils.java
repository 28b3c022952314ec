/*
 * Formats byte counts for display, dividing by 1024 until the value is below 1024 or the unit is
 * GB.
 */
package master.app.libcleaner.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class StringUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * The size in steps of 1024 with at most one decimal and the unit right after it, such as
     * "512B", "1.5KB", "7KB" or "30.9MB".
     */
    public static String formatBytes(long bytes) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal mark whatever the device locale; e.g. 5000 bytes is
        // 4.8828 after one division and prints as 4.9KB.
        return new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + UNITS[unit];
    }
}
