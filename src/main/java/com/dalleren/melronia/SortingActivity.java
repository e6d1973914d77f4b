/*
 * Hosts ReorderChannelsFragment under an action bar with an Up arrow and the channel-sorting
 * title. Before the layout is inflated, the saved night-mode choice selects either the dark theme
 * or dark status bar icons on the light theme. The fragment is added only on first creation, and
 * Up acts as Back.
 */
package com.dalleren.melronia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ReorderChannelsFragment;

import config.AppConfig;

public class SortingActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);

		// check whether to apply night mode
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
		if (nightMode) {
			// The theme is set before setContentView so the layout inflates with the dark theme.
			this.setTheme(R.style.AppTheme_Movies_Dark);
		} else {
			// icone scuro dove necessario per il tema chiaro
			androidx.core.view.WindowInsetsControllerCompat windowInsetsController =
				androidx.core.view.WindowCompat
					.getInsetsController(getWindow(), getWindow().getDecorView());
			if (windowInsetsController != null) {
				windowInsetsController.setAppearanceLightStatusBars(true);
			}
		}

		// setup the view
		setContentView(R.layout.activity_sorting);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(getString(R.string.pref_title_sort_channels));
			// A transparent icon leaves only the Up arrow and the title.
			actionBar.setIcon(android.R.color.transparent);
		}

		// A non-null bundle means the activity is being recreated and the fragment manager
		// restores the fragment itself, so adding it again would stack a duplicate.
		if (b == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, ReorderChannelsFragment.newInstance())
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
