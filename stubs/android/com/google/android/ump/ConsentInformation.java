package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Plain stand-in for the consent SDK's consent information (UMP, not served). The consent
 * choices are the IAB TCF strings ("IABTCF_..." keys) kept in the default SharedPreferences;
 * reset() forgets them, so consent counts as not given until it is asked again.
 */
public class ConsentInformation {

    /** Consent status codes. */
    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    /**
     * Only reset() is here; UMP's ConsentInformation also has getConsentStatus() and
     * requestConsentInfoUpdate().
     */
    public void reset() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("IABTCF_")) editor.remove(key);
        }
        editor.apply();
    }
}
