/*
 * Returns the default SharedPreferences for the context, the store the tests write
 * pref_key_use_internal_browser into.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Accesso alle preferenze predefinite dell'app.
 */
public class PrefsHelper {

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
