/*
 * Hosts the app's preference screen, built from R.xml.settings. onCreate applies the debug locale
 * and the dark theme before super.onCreate. onPostCreate sets up the action bar, inflates the
 * preferences, and removes the paid-channel toggles and the zone picker from their categories. It
 * then attaches handlers for the zone, cache clearing, search history, ad consent, Sky hiding and
 * night mode. The zone value read at setup is compared again in onPause to decide whether
 * ChannelRepository must be reset, and several handlers clear the RequestManager queue's cache.
 */
package com.dalleren.melronia;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.RequestManager;

import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ConsentUtils;
import com.dalleren.melronia.biz.FavoriteChannels;
import com.dalleren.melronia.biz.GuideUtils;

import config.AppConfig;

public class SettingsActivity extends PreferenceActivity {

	ActionBar actionBar;
	/**
	 * Set in onCreate; onPostCreate reads the preference again into a local of the same name.
	 */
	private boolean nightMode;
	/**
	 * The zone value is captured in onPostCreate and compared in onPause.
	 */
	private String initialZona;
	private boolean initialHideSky;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		GuideUtils.applyDebugLocale(this);

		// night mode
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
		if (nightMode) {
			// Setting the theme before super.onCreate lets the activity build its window with it.
			this.setTheme(R.style.AppTheme_Movies_Dark);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_rewatch:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		ListPreference zonaPref = (ListPreference) findPreference("pref_zona");
		// TextUtils.equals treats two nulls as equal, so a zone that was unset and stays unset
		// does not reset the repository. When pref_zona is not found, the check is skipped.
		if (zonaPref != null && !TextUtils.equals(initialZona, zonaPref.getValue())) {
			ChannelRepository.getInstance(this).reset();
		}
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// check whether to apply night mode
		// read the preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);

		if (nightMode) {
			this.setTheme(R.style.AppTheme_Movies_Dark);
		} else {
			// icone scuro dove necessario per il tema chiaro
			androidx.core.view.WindowInsetsControllerCompat windowInsetsController =
				androidx.core.view.WindowCompat
					.getInsetsController(getWindow(),
						getWindow().getDecorView());
			if (windowInsetsController != null) {
				windowInsetsController.setAppearanceLightStatusBars(true);
			}
		}
		LinearLayout root =
			(LinearLayout) findViewById(android.R.id.list).getParent()
				.getParent()
				.getParent();

		actionBar = getActionBar();
		if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle("  " + getString(R.string.settings));
		}

		//noinspection deprecation
		addPreferencesFromResource(R.xml.settings);
		// The preferences inflated just above must exist for this and every findPreference below.
		// The zone value is captured here, before the picker is removed from its category.
		ListPreference zonaPref = (ListPreference) findPreference("pref_zona");
		initialZona = zonaPref.getValue();

		final Context activity = this;

		zonaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A zone change clears the request cache, and the dialog says a restart is
				// required. Its OK button only closes the dialog.
				RequestManager.getInstance(AppController.getAppContext())
						.getRequestQueue()
						.getCache()
						.clear();
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.restart_required);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// User clicked OK button
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				// Returning true lets the new zone value be stored.
				return true;
			}
		});

		// Removing these toggles from the screen does not delete their stored values, which
		// SearchableActivity still reads.
		PreferenceCategory pagamentoPrefCategory = (PreferenceCategory) findPreference(
				"pref_key_pagamento");
		pagamentoPrefCategory.removePreference(findPreference("pref_key_hide_primafila"));
		pagamentoPrefCategory.removePreference(findPreference("pref_key_hide_mediasetpremium"));
		pagamentoPrefCategory.removePreference(findPreference("pref_key_hide_rsi"));
		pagamentoPrefCategory.removePreference(findPreference("pref_key_hide_sky"));

		PreferenceCategory avvioCat = (PreferenceCategory) findPreference("pref_key_avvio");
		// The zone picker is hidden even though its change listener was attached above.
		avvioCat.removePreference(zonaPref);

		Preference pref = findPreference("pref_key_clear_cache");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				RequestManager.getInstance(AppController.getAppContext())
						.getRequestQueue()
						.getCache()
						.clear();
				// allineamento cache logocanali
				Context context = SettingsActivity.this;
				// One loader is created for each value of the night flag, so the logos of both
				// modes are cleared.
				ChannelLogoLoader lightLogoLoader = new
						ChannelLogoLoader(getApplicationContext(),
						false);
				lightLogoLoader.clearCache();
				ChannelLogoLoader darkLogoLoader = new
						ChannelLogoLoader(getApplicationContext(),
						true);
				darkLogoLoader.clearCache();
				// allineamento cache preferiti
				FavoriteChannels favoriteChannels = FavoriteChannels.getInstance(context);
				// Favourites whose channel is missing from the current channel map are dropped.
				favoriteChannels
						.removeUnavailable(ChannelRepository.getInstance(context)
								.getChannelMap());

				Toast.makeText(getApplicationContext(), getString(R.string.cache_cleared), Toast
						.LENGTH_SHORT)
						.show();
				AnalyticsTracker.logAction("cache_svuotata",
						"Cache svuotata");
				return true;
			}
		});

		pref = findPreference("pref_key_clear_search_history");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The authority and mode match the ones SearchableActivity saves queries with, so
				// this clears that history.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(activity,
						"com.dalleren.melronia.fi.MySuggestionProvider", MySuggestionProvider.DATABASE_MODE_QUERIES);
				suggestions.clearHistory();
				Toast.makeText(getApplicationContext(), getString(R.string
								.search_history_cleared),
						Toast.LENGTH_SHORT).show();
				AnalyticsTracker.logAction("search_history_svuotata",
						"Search history svuotata");
				return true;
			}
		});

		pref = findPreference("pref_key_reset_personalized_ads_consent");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				ConsentUtils.resetConsent(activity);
				return true;
			}
		});

		CheckBoxPreference hideSky =
			(CheckBoxPreference) findPreference("pref_key_hide_sky");

		if (hideSky != null) {
			// monitoring changes in change preference
			initialHideSky = hideSky.isChecked();

			// Toggling Sky hiding clears the request cache, as a zone change does, and returning
			// true stores the new value.
			hideSky.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					RequestManager.getInstance(AppController.getAppContext())
							.getRequestQueue()
							.getCache()
							.clear();
					return true;
				}
			});
		} else {
			initialHideSky = false;
		}

		CheckBoxPreference nightModePref =
				(CheckBoxPreference) findPreference("pref_key_night_mode");
		// The screens shown here read the night-mode preference in onCreate, so a change takes
		// effect as each screen is created again. The toast is the only immediate reaction, and
		// returning true stores the value.
		nightModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Toast.makeText(SettingsActivity.this,
						R.string.night_mode_alert,
						Toast.LENGTH_LONG).show();
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.logMenu("impostazioni", "Impostazioni");
	}
}
