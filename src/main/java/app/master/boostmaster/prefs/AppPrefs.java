/*
 * Wraps the private SharedPreferences file app_prefs with typed getters and setters, one key each.
 * getInstance builds a new wrapper every call and reaches the file through
 * BoostApplication.getInstance, so it works only after the Application's onCreate has run. Setters
 * use apply, which updates the in-memory values at once and writes to disk in the background.
 */
package app.master.boostmaster.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.master.boostmaster.BoostApplication;

/**
 * The app's stored state: the last clean, its cleaned size, the clean count and the rating.
 */
public class AppPrefs {
    private final SharedPreferences prefs;

    private AppPrefs() {
        prefs = BoostApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance() {
        return new AppPrefs();
    }

    public long getLastCleanTime() {
        return prefs.getLong("last_clean_time", 0);
    }

    public void setLastCleanTime(long time) {
        prefs.edit().putLong("last_clean_time", time).apply();
    }

    public void setCleanTimestamp(long time) {
        prefs.edit().putLong("clean_timestamp", time).apply();
    }

    public String getCleanedSize() {
        return prefs.getString("cleaned_size", "");
    }

    public void setCleanedSize(String size) {
        prefs.edit().putString("cleaned_size", size).apply();
    }

    public int getCleanCount() {
        return prefs.getInt("clean_count", 0);
    }

    public void setCleanCount(int count) {
        prefs.edit().putInt("clean_count", count).apply();
    }

    public int getRateStage() {
        return prefs.getInt("rate_stage", 0);
    }

    public void setRateStage(int stage) {
        prefs.edit().putInt("rate_stage", stage).apply();
    }

    public long getRatedTime() {
        // 0 means never rated; AdManager treats any larger value as rated.
        return prefs.getLong("rated_time", 0);
    }

    public void setRatedTime(long time) {
        prefs.edit().putLong("rated_time", time).apply();
    }
}
