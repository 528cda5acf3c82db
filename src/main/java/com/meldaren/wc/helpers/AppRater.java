/*
 * Decides when to show a prompt to rate the app, keeping its counters in the "apprater"
 * preferences file. There are three triggers: enough launches after enough days, the eighth
 * distinct forecast, and every group creation. The forecast and group triggers also log an
 * analytics event, and all three open `showRateDialog`, passing their preferences editor. The
 * dialog's rate and no-thanks buttons commit "dontshowagain", which each entry point checks first;
 * "later" stores nothing, so the prompt can come back.
 */
package com.meldaren.wc.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.meldaren.wc.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashSet;
import java.util.Set;

public class AppRater {
    /**
     * Inserted into both the dialog title and its message.
     */
    private final static String APP_TITLE = "GameOn";
    private final static String APP_PNAME = "com.meldaren.wc";

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;
    private final static int FORECASTS_UNTIL_PROMPT = 8;
    private final static int GROUP_CREATION_UNTIL_PROMPT = 1;

    public static void app_launched(Context mContext) {
        // Mode 0 is private mode; all methods share this one file.
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // The dialog gets this same editor, so a button press commits "dontshowagain"
                // along with these counter edits. The `apply` below runs straight away, because
                // showing the dialog does not block.
                showRateDialog(mContext, editor);
            }
        }

        editor.apply();
    }

    /**
     * Counts distinct forecast ids rather than calls. The dialog opens only when the count reaches
     * exactly `FORECASTS_UNTIL_PROMPT`, and "forecast_dialog_shown" keeps it from opening a second
     * time.
     */
    public static void forecast_added(Integer forecast_id, Context mContext) {

        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        if (prefs.getBoolean("forecast_dialog_shown", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // The set returned by getStringSet must not be modified in place
        Set<String> forecast_ids = new HashSet<>(prefs.getStringSet("forecast_ids", new HashSet<String>()));

        // Saving an id that is already stored would leave the count unchanged, so the set is only
        // written back when the id is new.
        if (!forecast_ids.contains(String.valueOf(forecast_id))) {
            forecast_ids.add(String.valueOf(forecast_id));
            editor.putStringSet("forecast_ids", forecast_ids);
        }

        long forecast_count = forecast_ids.size();

        // For example, the eighth distinct id gives a size of 8 and opens the dialog; a repeat of
        // an old id leaves the size at 7 or 8 and does nothing.
        if (forecast_count == FORECASTS_UNTIL_PROMPT) {

            editor.putBoolean("forecast_dialog_shown", true);

            Bundle bundle = new Bundle();
            bundle.putString("reason", "forecast_count_reached");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            mFirebaseAnalytics.logEvent("rate_dialog_appear", bundle);


            showRateDialog(mContext, editor);
        }
        editor.apply();
    }

    /**
     * Shows the dialog on every call unless "dontshowagain" is set. The editor has no edits here;
     * it is applied empty and then handed to the dialog so that its buttons can store the flag.
     */
    public static void group_created(Context mContext) {

        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        editor.apply();

        Bundle bundle = new Bundle();
        bundle.putString("reason", "group_created");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.logEvent("rate_dialog_appear", bundle);

        showRateDialog(mContext, editor);

    }

    /**
     * Builds a three-button dialog. Rate opens the store page for `APP_PNAME`, later only
     * dismisses, and no-thanks stops all future prompts. Each choice logs its own analytics event.
     */
    private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle("Rate " + APP_TITLE);

        String message = String.format(mContext.getString(R.string.enjoying_message), APP_TITLE);

        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.rank_action),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If opening the store page throws, the flag and the analytics event are
                        // skipped, but the dialog is still dismissed below.
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                // `commit` writes to disk synchronously, so the flag is stored
                                // before the dialog goes away.
                                editor.commit();
                            }

                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                            mFirebaseAnalytics.logEvent("rate_positive_action", null);

                        } catch (Exception e) {

                        }
                        dialog.dismiss();
                    }
                });
        // "Later" stores nothing, so the counters that led here can bring the prompt back.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.rank_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                        mFirebaseAnalytics.logEvent("rate_neutral_action", null);

                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.rank_no_thanks),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }

                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                        mFirebaseAnalytics.logEvent("rate_negative_action", null);

                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

}
