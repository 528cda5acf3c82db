/*
 * Describes this app installation for the server: device and app details are filled in at
 * construction, token and user_id are set by callers, and there are six notification switches. The
 * constructor reads the stored installation id and switches from the package-named private
 * SharedPreferences, and writeToDisk saves them back under the same keys, so the two key lists
 * must stay in step.
 */
package com.meldaren.wc.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;

public class Installation extends GOObject {

    public String system_name = "Android";
    public String system_version = Build.VERSION.SDK_INT + "";
    public String language = Locale.getDefault().getLanguage();
    public String app_version = "1.7.2";
    public String app_build = "53";
    public String token;
    public int device = 2;
    public String user_id;
    //Notifications
    public boolean party_invites;
    public boolean party_posts;
    public boolean match_finalization;
    public boolean match_begins;
    public boolean live_score;
    public boolean match_goals;

    public Installation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A fresh install has no stored id, so the id starts at 0 rather than null.
        setId(prefs.getInt("installation_id", 0));
        // Every notification switch defaults to on until it has been saved.
        party_invites = prefs.getBoolean("party_invites", true);
        party_posts = prefs.getBoolean("party_posts", true);
        match_finalization = prefs.getBoolean("match_finalization", true);
        match_begins = prefs.getBoolean("match_begins", true);
        live_score = prefs.getBoolean("live_score", true);
        match_goals = prefs.getBoolean("match_goals", true);
    }

    public void writeToDisk(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        prefs.putInt("installation_id", getId());
        prefs.putBoolean("party_invites", party_invites);
        prefs.putBoolean("party_posts", party_posts);
        prefs.putBoolean("match_finalization", match_finalization);
        prefs.putBoolean("match_begins", match_begins);
        prefs.putBoolean("live_score", live_score);
        prefs.putBoolean("match_goals", match_goals);
        // Only the id and the switches are saved, and apply commits them in the background.
        prefs.apply();
    }
}
