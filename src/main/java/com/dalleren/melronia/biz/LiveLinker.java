package com.dalleren.melronia.biz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalleren.melronia.BrowserDirettaActivity;

import logging.AppLogger;

/**
 * Opens a link in an external app
 */
public abstract class LiveLinker {

    /**
     * Opens the URL given with a view intent; does nothing for an empty URL.
     * @param context app context
     * @param url the URL
     */
    public static void openUrl(Context context, String url) {
        // url must not be null; only the empty string is skipped.
        if (url.isEmpty()) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usaBrowserInterno = prefs.getBoolean("pref_key_use_internal_browser", false);

        Intent i = new Intent(Intent.ACTION_VIEW);
        // This flag is needed because the context may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(url));
        if (usaBrowserInterno) {
            i.setClass(context, BrowserDirettaActivity.class);
            i.putExtra("url", Uri.parse(url));
            i.putExtra("titolo", "");
        }

        try {
            // When no app can handle the URL, the failure is only logged.
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            AppLogger.warn("Exception: %s", e.getMessage());
        }
    }

}
