/*
 * Progress lives in the "rate_agent" shared preferences: an activation count plus an offered flag
 * that ends all further counting. The dialog's three buttons hand off to a store intent, the
 * Feedback callback or the ShareApp callback.
 */
package mobi.alriro.lib.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import mobi.alriro.lib.rate.widget.ShareApp;

/**
 * Counts its activations and, when the count reaches the limit, offers once to rate the app, to
 * send feedback or to share the app.
 */
public class RateAgent {
    private static final String PREFS = "rate_agent";
    private static final String KEY_COUNT = "active_count";
    private static final String KEY_OFFERED = "offered";

    /**
     * Held only in memory: it is not persisted and applies process-wide, so it must be set before
     * active is called. With the default 3, the prompt appears on the third activation; a limit of
     * 1 or less offers on the first.
     */
    private static int limit = 3;

    public static void setLimit(int activations) {
        limit = activations;
    }

    public static void active(final Activity activity, final Feedback feedback, final ShareApp shareApp) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once the prompt has been offered, later calls neither count nor show anything.
        if (prefs.getBoolean(KEY_OFFERED, false)) {
            return;
        }
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        boolean offer = count >= limit;
        // The offered flag is saved before the dialog is built, so the prompt is offered once even
        // if the user dismisses it. With limit 3, calls store counts 1, 2 and then 3 with offered
        // set to true.
        prefs.edit().putInt(KEY_COUNT, count).putBoolean(KEY_OFFERED, offer).apply();
        if (!offer) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Enjoying the app?")
                .setMessage("Rate it, tell us what to improve, or share it with friends.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this app's own package through a market URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("RateAgent", "no market app", e);
                        }
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // feedback and shareApp are used only when their buttons are pressed, not
                        // when the dialog is built.
                        feedback.startFeedback();
                    }
                })
                .setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareApp.onShareApp();
                    }
                })
                .show();
    }
}
