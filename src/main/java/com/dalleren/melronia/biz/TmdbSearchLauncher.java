/*
 * Opens a search on themoviedb.org for a program's normalized title. openTmdbSearch builds the
 * URL, and openUrl reads a preference to choose between the app's BrowserActivity, which receives
 * the URL and title as extras, and an external ACTION_VIEW intent.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalleren.melronia.BrowserActivity;
import com.dalleren.melronia.entities.ProgrammaTV;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class TmdbSearchLauncher {
    public static void openTmdbSearch(Context context, ProgrammaTV program) {
        String encodedTitle = "";
        try {
            // The title is normalized first and then URL-encoded, so "Il Padrino" becomes
            // "Il+Padrino"; if encoding throws, the search runs with an empty query.
            encodedTitle = URLEncoder.encode(GuideUtils.normalizeTitle(program.getTitle()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://www.themoviedb.org/search?query=" + encodedTitle;
        openUrl(context, program, url);
    }

    private static void openUrl(Context context, ProgrammaTV program, String url) {
        // Leggo le impostazioni del browser Internet
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The internal browser is the default when the preference has never been set.
        boolean useInternalBrowser = prefs.getBoolean("pref_key_use_internal_browser", true);

        if (useInternalBrowser) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", Uri.parse(url));
            intent.putExtra("titolo", program.getTitle());
            context.startActivity(intent);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the external viewer start as its own task, even when the context
            // passed in is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        }
    }
}
