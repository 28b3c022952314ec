/*
 * Builds and shows a two-button AlertDialog on the given Context each time show is called, and
 * getInstance makes a fresh helper on every call. Tapping Rate stores the current time in
 * AppPrefs, which AdManager.hasRated reads; Later only closes the dialog.
 */
package app.master.boostmaster.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.master29.secure.clean.power.app.R;

import app.master.boostmaster.prefs.AppPrefs;

/**
 * The rate dialog: Rate opens the app's store page and records that the user rated.
 */
public class RateHelper {
    private final Context context;

    private RateHelper(Context context) {
        this.context = context;
    }

    public static RateHelper getInstance(Context context) {
        return new RateHelper(context);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The time is stored before startActivity, so the user counts as rated
                        // even if opening the store page throws.
                        AppPrefs.getInstance().setRatedTime(System.currentTimeMillis());
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
