/*
 * Builds a Wikipedia search URL from the programme title, first normalized and then URL-encoded,
 * and starts one intent for it. When the internal-browser preference is unset or true, the intent
 * targets BrowserActivity with the URL and title as extras; otherwise it is a generic ACTION_VIEW
 * intent.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalleren.melronia.BrowserActivity;
import com.dalleren.melronia.entities.ProgrammaTV;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Searches Wikipedia for the title of a programme, in BrowserActivity or in an external app,
 * depending on the internal-browser preference.
 */
public abstract class WikipediaLauncher {

    public static void openWikipedia(Context context, ProgrammaTV programma) {
        String query = "";
        try {
            // If encoding throws, query stays empty and the search page opens with no terms.
            query = URLEncoder.encode(GuideUtils.normalizeTitle(programma.getTitle()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://fi.wikipedia.org/w/index.php?search=" + query;

        boolean usaBrowserInterno = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_use_internal_browser", true);
        Intent i;
        if (usaBrowserInterno) {
            i = new Intent(context, BrowserActivity.class);
            // The URL goes in as a Uri (a Parcelable), not a String, so the receiving activity
            // must read it as a Parcelable extra.
            i.putExtra("url", Uri.parse(url));
            i.putExtra("titolo", programma.getTitle());
        } else {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the external app be started even when context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }
}
