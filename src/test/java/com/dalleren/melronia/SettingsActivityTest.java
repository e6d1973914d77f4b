/*
 * Opens SettingsActivity, a preference screen whose rows are in android.R.id.list, and taps its
 * action preferences as a user would. It checks the effect of each one: clearing the cache,
 * clearing search history, resetting ad consent, switching night mode and choosing the reminder
 * lead time. The server starts once per class and singletons are reset before each test. tap finds
 * the row whose item is the Preference with the given key, clicks it and idles the main looper so
 * that posted work, dialogs and toasts have run before the checks.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.util.TypedValue;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Cache;
import com.dalleren.melronia.biz.ConsentUtils;
import com.dalleren.melronia.biz.FavoriteChannels;
import com.dalleren.melronia.biz.NotificationPrefs;

import app.common.RequestManager;
import guideserver.GuideServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsActivityTest {

    @BeforeClass
    public static void startServer() {
        GuideServer.start();
    }

    @Before
    public void fresh() throws Exception {
        Singletons.reset();
    }

    private static SettingsActivity open() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the preference list fill before a row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Taps the row of the preference with this key, as the user does. */
    private static void tap(SettingsActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares identity: the adapter's items are the same Preference objects that
            // findPreference returns.
            if (adapter.getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key + " not on the screen");
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppController.getAppContext());
    }

    @Test
    public void clearCacheEmptiesTheCacheAndDropsFavouritesOfGoneChannels() throws Exception {
        DetailFixture.loadChannels();
        FavoriteChannels favorites = FavoriteChannels.getInstance(AppController.getAppContext());
        // The test expects channel 3 to be in the loaded list and 99 not. Clearing the cache must
        // keep the first favourite and drop the second.
        favorites.addFavorite(3, 3);
        favorites.addFavorite(99, 99);
        // Saved before the tap, so the clear works on stored favourites.
        favorites.save();
        Cache cache = RequestManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache();
        Cache.Entry entry = new Cache.Entry();
        // A one-byte entry under "old" gives the cache something to remove.
        entry.data = new byte[] {1};
        cache.put("old", entry);

        tap(open(), "pref_key_clear_cache");

        assertNull(cache.get("old"));
        assertTrue(favorites.isFavorite(3));
        assertFalse(favorites.isFavorite(99));
        assertEquals("Cache svuotata", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearSearchHistoryEmptiesTheRecentSearches() throws Exception {
        String authority = "com.dalleren.melronia.fi.MySuggestionProvider";
        Uri suggestions = Uri.parse("content://" + authority + "/suggestions");
        // Mode 1 is SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES. saveRecentQuery writes
        // on a background thread, so the count is polled until the row is there.
        new SearchRecentSuggestions(AppController.getAppContext(), authority, 1).saveRecentQuery("uutiset", null);
        FavoritesFragmentTest.idleUntil(() -> count(suggestions) == 1);

        tap(open(), "pref_key_clear_search_history");

        assertEquals(0, count(suggestions));
        assertEquals("Cronologia delle ricerche cancellata", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The cursor is closed by the try block. A null cursor would throw here.
     */
    private static int count(Uri uri) {
        try (Cursor cursor = AppController.getAppContext().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void resetConsentForgetsTheStoredChoices() {
        // Every purpose and vendor position is set to 1, enough for hasBasicConsent to report
        // true, as checked next.
        prefs().edit().putString("IABTCF_PurposeConsents", "1111111111")
                .putString("IABTCF_VendorConsents", "1".repeat(800)).commit();
        assertTrue(ConsentUtils.hasBasicConsent(AppController.getAppContext()));

        tap(open(), "pref_key_reset_personalized_ads_consent");

        // The reset removes the stored purpose string, and basic consent is then false.
        assertFalse(prefs().contains("IABTCF_PurposeConsents"));
        assertFalse(ConsentUtils.hasBasicConsent(AppController.getAppContext()));
    }

    @Test
    public void nightModeTakesEffectOnTheScreensOpenedAfterwards() {
        // Night mode starts off, so the tap turns it on and shows the alert toast.
        tap(open(), "pref_key_night_mode");

        assertEquals(AppController.getAppContext().getString(R.string.night_mode_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("pref_key_night_mode", false));
        // Each screen built after the change must resolve isLightTheme to 0, meaning false, so it
        // uses a dark theme.
        for (Class<? extends Activity> screen : Arrays.asList(SortingActivity.class, MainActivity.class)) {
            TypedValue light = new TypedValue();
            Robolectric.buildActivity(screen).setup().get().getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
            assertEquals(screen.getSimpleName(), 0, light.data);
        }
    }

    @Test
    public void reminderMinutesAreReadByTheReminders() {
        // The lead time is "5" before any choice is made.
        assertEquals("5", NotificationPrefs.getAdvanceMinutes());
        tap(open(), "pref_minuti_anticipo_notifica");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the third entry of the list dialog, which the test expects to store "10".
        shadowOf(dialog).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", NotificationPrefs.getAdvanceMinutes());
    }
}
