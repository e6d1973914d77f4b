/*
 * Opens a programme's link either inside the app, by starting BrowserActivity with the link and
 * the programme title, or in whatever external app handles it. A boolean preference that defaults
 * to true picks the internal route. The link passes through GuideUtils.toHttps first, and an empty
 * link starts nothing.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalleren.melronia.BrowserActivity;
import com.dalleren.melronia.entities.ProgrammaTV;

public abstract class LinkOpener {

    public static void openLink(Context context, ProgrammaTV programma) {
        if (!programma.getMymoviesLink().isEmpty()) {
            boolean useInternalBrowser = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("pref_key_use_internal_browser", true);
            String url = GuideUtils.toHttps(programma.getMymoviesLink());

            if (useInternalBrowser) {
                Intent ww = new Intent(context, BrowserActivity.class);
                // The link is stored as a Uri, which is Parcelable, so the receiving activity must
                // read the url extra as a Parcelable, not as a String.
                ww.putExtra("url", Uri.parse(url));
                ww.putExtra("titolo", programma.getTitle());
                context.startActivity(ww);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Android requires this flag when startActivity is called from a non-Activity
                // context.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                browserIntent.setData(Uri.parse(url));
                context.startActivity(browserIntent);
            }
        }
    }
}
