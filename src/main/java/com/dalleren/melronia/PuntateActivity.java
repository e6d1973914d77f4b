/*
 * Lists the programmes for the id passed as the "idPuntate" extra and opens a detail screen when a
 * row is tapped. onCreate checks that the channel map is loaded, themes the window, wires the
 * retry button and starts ProgrammiRestBiz.loadProgrammaById. The result arrives in onLoaded,
 * which shows a retry prompt on error, an empty-database message, or the ordered list read from
 * ProgrammiRestBiz's static getter. A banner ad is shown, and it is paused, resumed and destroyed
 * along with the activity.
 */
package com.dalleren.melronia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ProgrammeListAdapter;

import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ProgrammiRestBiz;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import config.AppConfig;

public class PuntateActivity extends AppCompatActivity
		implements ProgrammiRestBiz.OnLoadListener {

	AdManager adManager;
	private ProgrammiRestBiz listings;
	private TextView emptyText;
	private Button retryButton;

	/**
	 * Re-enables the button that the click handler disabled, so a failed retry can be tried again.
	 */
	private void showRetry() {
		emptyText.setText(getString(R.string.retry));
		emptyText.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
		retryButton.setEnabled(true);
	}

	private void hideRetry() {
		emptyText.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
	}

	@Override
	public void onLoaded() {
		// The error is checked first, so the retry prompt wins over any list.
		if (listings.getError() != null) {
			showRetry();
		} else {
			// An empty result shows its message in place of the retry controls.
			if (ProgrammiRestBiz.getProgrammiOrdered().size() == 0) {
				emptyText.setText(getString(R.string.errore_databasevuoto));
				emptyText.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.GONE);
				return;
			}
			hideRetry();

			// A new adapter replaces any earlier one each time results arrive, e.g. after a
			// successful retry.
			ListView programmeList = findViewById(R.id.programme_list);
			ProgrammeListAdapter programmeListAdapter = new ProgrammeListAdapter(this,
					ProgrammiRestBiz.getProgrammiOrdered());
			programmeList.setAdapter(programmeListAdapter);

			programmeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Rows whose adapter id is -1 do nothing. Otherwise that id, cast to int, goes
					// to the detail screen with an empty title and the whole ordered list.
					if (id != -1) ProgrammaDettaglioActivity2.Companion
						.start(v.getContext(), (int) id,
							"", ProgrammiRestBiz.getProgrammiOrdered());
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ChannelRepository.getInstance(this)
				.getChannelMap() == null) {
			// adManager stays null on this early exit, which is why onPause, onResume and
			// onDestroy check it.
			Log.e("PuntateAct", "getMapCanali()=null");
			finish();
			return;
		}

		// check whether to apply night mode
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
		if (nightMode) {
			// The theme must be set before setContentView to affect the inflated layout.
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
		setContentView(R.layout.activity_search_results);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// The id is read once and kept final so the retry listener reloads exactly the same item.
		final int puntataId = getIntent().getExtras()
				.getInt("idPuntate");


		// listings is kept in a field because onLoaded reads its error after the load finishes.
		listings = new ProgrammiRestBiz(this, false, false, false, false);
		listings.setListener(this);

		emptyText = findViewById(R.id.empty_text);
		retryButton = findViewById(R.id.retry_button);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listings.loadProgrammaById(puntataId);
				// Disabling the button until the next result stops repeated taps from starting
				// overlapping loads.
				retryButton.setEnabled(false);
			}
		});

		// The controls are hidden before the first load, so they appear only once onLoaded reports
		// an error or an empty result.
		hideRetry();

		listings.loadProgrammaById(puntataId);

		adManager = new AdManager();
		adManager.showBanner(this, findViewById(R.id.adLayout), "puntate");
	}

	@Override
	public void onDestroy() {
		if (adManager != null) {
			adManager.destroyBanners();
		}
		super.onDestroy();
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

	@Override
	public void onPause() {
		if (adManager != null) {
			adManager.pauseBanners();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adManager != null) {
			adManager.resumeBanners();
		}
		AnalyticsTracker.logMenu("elenco_puntate", "Elenco Puntate");
	}
}
