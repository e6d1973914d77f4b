package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import config.AppConfig;
import logging.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Funzioni di utilità comuni: orari, rete, testi e locale di debug.
 */
public class GuideUtils {

    /** Country whose locale debug builds use, as the guide's requests do (nazione=fi). */
    private static final String DEBUG_LANGUAGE = "fi";

    /** "http://" links become "https://"; anything else is returned as given. */
    public static String toHttps(String url) {
        if (url != null && url.startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        return url;
    }

    public static boolean isNumeric(String text) {
        // The text must be one or more ASCII digits and nothing else, so "", "-1" and "1.5" are
        // all false.
        return text != null && text.matches("\\d+");
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** In debug builds, shows the app in the guide's own language. */
    public static void applyDebugLocale(Context context) {
        if (!AppConfig.debug) return;
        Locale locale = new Locale(DEBUG_LANGUAGE);
        // This changes the default locale of the whole process, which later SimpleDateFormat and
        // String.format calls then use.
        Locale.setDefault(locale);
        // A copy is edited and handed to updateConfiguration, so the current Configuration object
        // is not changed in place.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /** Formats a "HH:mm" time in the device's 12/24-hour style; an unreadable value is returned as given. */
    public static String formatTime(String time, Context context) {
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
            // parses leniently and ignores trailing text, so "20:30 x" reads as 20:30 and "25:00"
            // rolls over to 01:00. A null time ends in the catch and is returned as null.
            Date date = new SimpleDateFormat("HH:mm").parse(time);
            return android.text.format.DateFormat.getTimeFormat(context).format(date);
        } catch (ParseException | NullPointerException e) {
            return time;
        }
    }

    /** @return the day label ("Today dd/MM", ...) of a "yyyy-MM-dd" date; an unreadable value is returned as given. */
    public static String getDayLabel(String day) {
        try {
            return ProgrammaTimeUtils.formatDayLabel(new SimpleDateFormat("yyyy-MM-dd").parse(day));
        } catch (ParseException | NullPointerException e) {
            return day;
        }
    }

    public static void logVolleyError(Context context, VolleyError error) {
        // Logs the HTTP status code when a response arrived, otherwise the error message, which
        // may be null.
        AppLogger.warn("Volley error: %s %s", error.getClass().getSimpleName(),
                error.networkResponse != null ? error.networkResponse.statusCode : error.getMessage());
    }

    /** @return the same instant moved back to midnight of its day. */
    public static Date truncateToDay(Date date) {
        // Midnight is taken in the device's default time zone, so the same instant can truncate to
        // different days in different zones.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Title for a web search: punctuation becomes spaces, runs of spaces one. */
    public static String normalizeTitle(String title) {
        if (title == null) return "";
        // Every run of characters that are neither letters nor digits, spaces included, becomes
        // one space. "Star Wars: Episode IV!" gives "Star Wars Episode IV", and "Grey's Anatomy"
        // gives "Grey s Anatomy".
        return title.replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only when the active network itself is Wi-Fi. A connected Wi-Fi that is not the
        // active network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the absence of an active network both come back as null, which the
        // callers treat as offline.
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
