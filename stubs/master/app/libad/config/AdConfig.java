package master.app.libad.config;

import android.content.Context;

/**
 * Stand-in for the ad library's remote config, a service that is not rebuilt here: it answers what
 * a fresh install has before any config is fetched.
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance(Context context) {
        return INSTANCE;
    }

    public int getRateMode() {
        return 1;
    }

    public boolean isRateBlocked() {
        return false;
    }
}
