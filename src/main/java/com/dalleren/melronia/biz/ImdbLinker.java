package com.dalleren.melronia.biz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dalleren.melronia.BrowserActivity;
import com.dalleren.melronia.entities.ProgrammaTV;

import logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Opens the imdb page of a program, in the imdb app when available
 */
public abstract class ImdbLinker {

    /**
     * Callers reach this after the imdb: link failed to open. The external path therefore skips
     * the IMDb app and launches the first other handler. If there is no other handler, nothing
     * opens.
     */
    private static void launchUrl(Context context, ProgrammaTV programma, String url) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean usaBrowserInterno = prefs.getBoolean("pref_key_use_internal_browser", true);
        if (!usaBrowserInterno) {
            // azione di open url
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            // search possible intent and choose filtering out imdb app
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(i, 0);
            for (ResolveInfo info : list) {
                String packageName = info.activityInfo.packageName;
                // skip the imdb app
                if (packageName.equals("com.imdb.mobile")) {
                    continue;
                }
                // launch activity for other apps
                i.setComponent(new ComponentName(packageName, info.activityInfo.name));
                context.startActivity(i);
                return;
            }
        } else {
            // The internal browser receives the URL as a Uri extra, along with the program title.
            Intent i = new Intent(context, BrowserActivity.class);
            i.putExtra("url", Uri.parse(url));
            i.putExtra("titolo", programma.getTitle());
            context.startActivity(i);
        }
    }

    /**
     * With an IMDb id, this opens that title; otherwise it searches by the normalized
     * title. Both paths try the imdb: scheme first and, when startActivity throws, fall back to
     * the mobile web page through launchUrl.
     */
    public static void openImdb(Context context, ProgrammaTV programma) {

        String urlSitoWeb = "";
        String query = "";
        String imdbAppLink = "";


        // imdb id opens the OS imdb app. If missing, it searches by title
        if (programma.getImdbKey() != null) {
            imdbAppLink = "imdb:///title/" + programma.getImdbKey();
            try {
                // open imdb os (android) app
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(imdbAppLink));

                context.startActivity(i);
            } catch (Exception e) {
                AppLogger.warn("imdb uri not available");
                urlSitoWeb = "https://m.imdb.com/title/" + programma.getImdbKey() + "/";
                launchUrl(context, programma, urlSitoWeb);
            }
        } else {
            String imdb_name = programma.getTitle();
            try {
                // UTF-8 is always supported, so this catch does not run in practice. URLEncoder
                // turns spaces into '+'.
                query = URLEncoder.encode(GuideUtils.normalizeTitle(imdb_name), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            try {
                imdbAppLink = "imdb:///find?q=" + query;
                // open imdb os (android) app
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(imdbAppLink));

                context.startActivity(i);
            } catch (Exception e) {
                urlSitoWeb = "https://m.imdb.com/find?q=" + query;
                launchUrl(context, programma, urlSitoWeb);
            }
        }
    }
}
