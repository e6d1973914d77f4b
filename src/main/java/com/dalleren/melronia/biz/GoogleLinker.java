/*
 * Searches the web for a program's title. It first tries any app that answers a web-search intent.
 * If starting that throws, it builds a Google results URL and opens it either in the app's own
 * browser activity or in an external viewer, as the internal-browser preference decides.
 */
package com.dalleren.melronia.biz;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalleren.melronia.BrowserActivity;
import com.dalleren.melronia.entities.ProgrammaTV;

/**
 * Search the internet on google
 * for the subject of a program
 */
public abstract class GoogleLinker {
    public static void openWebSearch(Context context, ProgrammaTV programma) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read before the try, although only the fallback uses it; it defaults to the internal
        // browser.
        boolean usaBrowserInterno = prefs.getBoolean("pref_key_use_internal_browser", true);

        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, programma.getTitle());
            context.startActivity(intent);
            return;
        } catch (Exception e) {
            // The title is URI-encoded into the fragment, so spaces and symbols survive; for
            // example "Doctor Who" becomes q=Doctor%20Who.
            String url = "https://www.google.fi/#q=" + Uri.encode(programma.getTitle());

            if (usaBrowserInterno) {
                Uri uri = Uri.parse(url);
                Intent i = new Intent(context, BrowserActivity.class);
                i.putExtra("url", uri);
                i.putExtra("titolo", programma.getTitle());
                context.startActivity(i);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }

        }
    }

}
