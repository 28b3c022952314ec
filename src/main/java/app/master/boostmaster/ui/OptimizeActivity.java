/*
 * Shows a screen holding only a TextView with the optimize string and, when the intent carries
 * fullscreen_adkey, the fullscreen ad for that key.
 */
package app.master.boostmaster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.master29.secure.clean.power.app.R;

import app.master.boostmaster.manager.AdManager;

public class OptimizeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.optimize);
        setContentView(title);
        if (getIntent().hasExtra("fullscreen_adkey")) {
            // hasExtra is checked first, so a missing key never falls back to 0.
            AdManager.getInstance(this).showFullscreenAd(getIntent().getIntExtra("fullscreen_adkey", 0));
        }
    }
}
