/*
 * Builds all its children in code: a row with a large size value and its unit, a 240dp horizontal
 * progress bar, a one-line description and a progress line, all white and centered. Callers feed
 * it through setSize and setProgress while scanning, dim the bar with setProgressAlpha, and call
 * updateScroll as the list below scrolls, so the block slides up and fades with it.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import master.app.libcleaner.utils.UiUtils;

/**
 * The top of the clean screen: the size found, the scan's progress bar, what it is looking at and
 * its progress text.
 */
public class MainTopLayout extends LinearLayout {
    /**
     * Field initializers run after the superclass constructor, so getContext already returns the
     * constructor's context and the views exist when the body adds them.
     */
    private final TextView sizeText = new TextView(getContext());
    private final TextView unitText = new TextView(getContext());
    private final ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
    private final TextView descText = new TextView(getContext());
    private final TextView progressText = new TextView(getContext());

    public MainTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(UiUtils.dipToPx(16), 0, UiUtils.dipToPx(16), 0);
        LinearLayout sizeRow = new LinearLayout(context);
        sizeRow.addView(sizeText);
        sizeRow.addView(unitText);
        addView(sizeRow);
        // A max of 1000 gives setProgress steps of a tenth of a percent.
        progressBar.setMax(1000);
        addView(progressBar, new LayoutParams(UiUtils.dipToPx(240), LayoutParams.WRAP_CONTENT));
        addView(descText);
        addView(progressText);
        sizeText.setTextSize(56);
        unitText.setTextSize(20);
        descText.setSingleLine();
        // A long path is cut in the middle, so both its start and its file name stay visible.
        descText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        for (TextView text : new TextView[]{sizeText, unitText, descText, progressText}) {
            text.setTextColor(Color.WHITE);
        }
    }

    public void setSize(String value, String unit) {
        sizeText.setText(value);
        unitText.setText(unit);
    }

    /**
     * @param progress from 0 to 1
     */
    public void setProgress(float progress, String desc, String progressText) {
        // Example: 0.4567 becomes 456.7 and the cast truncates it to 456 of 1000.
        progressBar.setProgress((int) (progress * 1000));
        descText.setText(desc);
        this.progressText.setText(progressText);
    }

    public void setProgressAlpha(int alpha) {
        // alpha runs from 0 to 255 and becomes the View's 0 to 1 range.
        progressBar.setAlpha(alpha / 255f);
    }

    /**
     * Moves the top up with the list, and fades it, until the list's header has scrolled away.
     */
    public void updateScroll(int scrollOffset, int headerHeight) {
        // Example: with a header of 200, a scroll of 50 moves the view up 50 and sets alpha 0.75,
        // and any scroll past 200 holds it at -200 and alpha 0. A header height of 0 keeps it
        // opaque rather than dividing by zero.
        int offset = Math.min(scrollOffset, headerHeight);
        setTranslationY(-offset);
        setAlpha(headerHeight == 0 ? 1 : 1 - offset / (float) headerHeight);
    }
}
