package com.dalleren.melronia.biz;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalleren.melronia.AppController;

/**
 * Tool per recuperare alcune preferenze
 */
public abstract class NotificationPrefs {

    /**
     * Restituisce il codice di registrazione al web-service
     * @return String codice
     */
    public static String getRegistrationCode() {

        // Returned value is appended to every schedule URL as "&reg=".
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext());
        return "";
    }

    /**
     * Restituisce il numero di minuti di anticipo per la notifica dei programmi tv
     * @return String numero di minuti, default 5'
     */
    public static String getAdvanceMinutes() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext());
        // Stored as a string, so callers must parse it; the default is "5" when the key was never
        // set.
        String adv = sharedPreferences.getString("pref_minuti_anticipo_notifica", "5"); // get last stored key in preferences
        return adv;
    }

}
