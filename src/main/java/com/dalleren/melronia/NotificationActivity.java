/*
 * Shows the detail fragment for the reminder's programme, taken from the "programmaTV" extra. When
 * the activity was opened with "normalExit" false, leaving it also starts the main screen. The Up
 * button follows the same path as Back.
 */
package com.dalleren.melronia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ProgrammaDetailFragment;

import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppConfig;

/**
 * Dettaglio del programma di un promemoria, aperto dalla notifica o dall'elenco dei promemoria.
 * "normalExit" false (dalla notifica, in un task nuovo): Back porta alla schermata principale.
 */
public class NotificationActivity extends AppCompatActivity {

	private boolean normalExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The dark theme is set before setContentView so the layout is inflated with it.
		if (sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)) {
			this.setTheme(R.style.AppTheme_Movies_Dark);
		}

		setContentView(R.layout.activity_notification);

		ProgrammaTV programma = getIntent().getParcelableExtra("programmaTV");
		// The default is true when the extra is missing, so Back simply closes the screen.
		normalExit = getIntent().getBooleanExtra("normalExit", true);

		// After recreation, the fragment manager restores the fragment itself. Adding it again
		// would put a second copy in the container.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putParcelable("programmaTV", programma);
			ProgrammaDetailFragment fragment = new ProgrammaDetailFragment();
			fragment.setArguments(args);
			getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragment)
				.commit();
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (!normalExit) {
			// The main screen is started before finishing, so Back from a notification lands there
			// rather than outside the app.
			startActivity(new Intent(this, MainActivity.class));
		}
		super.onBackPressed();
	}
}
