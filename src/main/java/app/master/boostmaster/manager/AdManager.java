/*
 * Serves screens that show ads and the rate card. getInstance makes a new object on every call
 * that holds only the given Context. loadAd puts a padded, colored TextView labelled with the key
 * into a container, and showFullscreenAd shows a short Toast with the key. The rate card is
 * offered until AppPrefs holds a rate time, and never while AdConfig blocks it.
 */
package app.master.boostmaster.manager;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.master.boostmaster.prefs.AppPrefs;
import master.app.libad.config.AdConfig;
import master.app.libcleaner.utils.UiUtils;

/**
 * Ads and the rate card. The ads are a plain stand-in, no ad network is asked: a container gets a
 * placeholder view, and a fullscreen ad is a short notice that names its key.
 */
public class AdManager {
    private final Context context;

    private AdManager(Context context) {
        this.context = context;
    }

    public static AdManager getInstance(Context context) {
        return new AdManager(context);
    }

    public boolean hasRated() {
        // Any stored time above 0 counts as rated; RateHelper stores the current time when Rate is
        // tapped.
        return AppPrefs.getInstance().getRatedTime() > 0;
    }

    public boolean shouldShowRate() {
        return !hasRated() && !AdConfig.getInstance(context).isRateBlocked();
    }

    /**
     * Makes the rate card act: its hand moves to draw the eye, and a tap opens the rate dialog.
     */
    public void showRate(RelativeLayout rateLayout, ImageView hand) {
        // The hand slides 24dp left and back, 600 ms per pass; 5 repeats in reverse mode make six
        // passes in all, ending back at 0.
        ObjectAnimator move = ObjectAnimator.ofFloat(hand, "translationX", 0, -UiUtils.dipToPx(24));
        move.setDuration(600);
        move.setRepeatCount(5);
        move.setRepeatMode(ValueAnimator.REVERSE);
        move.start();
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateHelper.getInstance(context).show();
            }
        });
    }

    public void loadAd(FrameLayout container, int adType, int key) {
        TextView ad = new TextView(container.getContext());
        ad.setText("Ad " + key);
        ad.setPadding(UiUtils.dipToPx(16), UiUtils.dipToPx(16), UiUtils.dipToPx(16), UiUtils.dipToPx(16));
        ad.setBackgroundColor(0xFFFFF59D);
        // Clearing first means repeated loads into one container leave a single view.
        container.removeAllViews();
        container.addView(ad);
    }

    public void showFullscreenAd(int key) {
        Toast.makeText(context, "Fullscreen ad " + key, Toast.LENGTH_SHORT).show();
    }
}
