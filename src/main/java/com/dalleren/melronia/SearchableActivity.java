/*
 * Handles a search intent. The query is stored in recent suggestions, shown in the action bar
 * title and resolved by search(). A channel match jumps straight to that channel's schedule and
 * closes this screen. Otherwise ProgramSearch runs with the user's hide-channel preferences and
 * calls back onSearchFinished, which shows a retry prompt, a no-results message or a clickable
 * result list. messageText and retryButton are bound only for a search intent, before search() can
 * use them; any other action leaves just the banner, which follows the activity's pause, resume
 * and destroy.
 */
package com.dalleren.melronia;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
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
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.biz.ProgramSearch;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import config.AppConfig;

/**
 * Handles the {@link Intent#ACTION_SEARCH} intent: a short number opens the channel with that
 * number, a channel name opens that channel, anything else is searched among the programmes.
 */
public class SearchableActivity extends AppCompatActivity
	implements ProgramSearch.OnSearchFinishedListener {

	AdManager adManager;
	private ProgramSearch searchLoader;
	private TextView messageText;
	private Button retryButton;

	private void openChannel(int idChannel) {
		// instantiate the activity
		Intent intent = new Intent(this, CanalePalinsestoActivity.class);
		intent.putExtra("idCanale", idChannel);
		startActivity(intent);
		// Finishing removes the search screen so Back from the schedule skips it. onCreate still
		// goes on to set up the banner after search() returns.
		finish();
	}

	private void search(String query) {
		// Only queries of at most three characters that GuideUtils treats as numeric count as
		// channel numbers. For example, "7" looks up number 7, while "1234" goes to the name and
		// programme search.
		if (query.length() < 4 && GuideUtils.isNumeric(query)) {
			try {
				int lcn = Integer.parseInt(query);
				Canale canale = ChannelRepository.getInstance(this)
						.findByLcn(lcn);
				if (canale != null) {

					AnalyticsTracker.logMenu("ricerca_lcn", "Ricerca: LCN");
					openChannel(canale.getId());
				} else {
					// When no channel has that number as its LCN, the same number is tried with
					// findBySatCh before giving up.
					Canale canale2 = ChannelRepository.getInstance(this)
							.findBySatCh(lcn);
					if (canale2 != null) {
						openChannel(canale2.getId());
					} else {
						showMessage(getString(R.string.no_channel_found));
					}
				}
			} catch (NumberFormatException e) {
				// Reached if the text passed the numeric check yet parseInt still rejects it.
				showMessage(getString(R.string.invalid_number));
			}
		} else {
			Canale canale = ChannelRepository.getInstance(this)
					.findByName(query);
			if (canale != null) {
				AnalyticsTracker.logMenu("ricerca_nome_canale", "Ricerca: Nome canale");
				openChannel(canale.getId());
			} else {
				// search among the programmes
				SharedPreferences sharedPref =
						PreferenceManager.getDefaultSharedPreferences(this);
				// All four hide flags default to false, so with no saved settings no channel group
				// is excluded.
				boolean hideSky = sharedPref.getBoolean("pref_key_hide_sky", false);
				boolean hideMediasetprem =
						sharedPref.getBoolean("pref_key_hide_mediasetpremium", false);
				boolean hidePrimafila = sharedPref.getBoolean(
						"pref_key_hide_primafila",
						false);
				boolean hideRsi = sharedPref.getBoolean("pref_key_hide_rsi", false);
				// The loader is kept in a field because onSearchFinished and the retry button read
				// it after the search.
				searchLoader = new
						ProgramSearch(this, hideMediasetprem, hideSky, hidePrimafila, hideRsi);
				searchLoader.setListener(this);
				searchLoader.search(query);
			}
		}
	}

	private void showRetry() {
		messageText.setText(getString(R.string.retry));
		messageText.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);
		retryButton.setEnabled(true);
	}

	/**
	 * The retry button is left as it is; callers hide it first where needed.
	 */
	private void showMessage(String message) {
		messageText.setText(message);
		messageText.setVisibility(View.VISIBLE);
	}

	private void hideMessage() {
		messageText.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
	}

	@Override
	public void onSearchFinished() {
		// An error wins over any results and shows the retry prompt.
		if (searchLoader.getError() != null) {
			showRetry();
		} else {
			if (searchLoader.getResults().size() == 0) {
				retryButton.setVisibility(View.GONE);
				showMessage(getString(R.string.no_results_found));
				return;
			}
			hideMessage();

			ListView programmeList = findViewById(R.id.programme_list);
			ProgrammeListAdapter programmeListAdapter = new ProgrammeListAdapter(this,
					searchLoader.getResults());
			programmeList.setAdapter(programmeListAdapter);

			programmeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Rows with adapter id -1 do nothing. Other taps open the detail screen with
					// that id, an empty title and the full result list.
					if (id != -1) ProgrammaDettaglioActivity2.Companion
						.start(v.getContext(), (int) id,
							"", searchLoader
						.getResults());
				}
			});
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// checking list of channels -> not null
		if (ChannelRepository.getInstance(this)
				.getChannelMap() == null) {
			Log.e("SearchableActivity", "getMapCanali()=null");
			finish();
			return;
		}

		// check whether to apply night mode
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
		if (nightMode) {
			this.setTheme(R.style.AppTheme_Movies_Dark);
		} else {
			androidx.core.view.WindowInsetsControllerCompat windowInsetsController =
				androidx.core.view.WindowCompat
					.getInsetsController(getWindow(), getWindow().getDecorView());
			if (windowInsetsController != null) {
				windowInsetsController.setAppearanceLightStatusBars(true);
			}
		}

		// setup the view
		setContentView(R.layout.activity_search_results);

		Intent intent = getIntent();

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			// The query is final so the retry listener reruns exactly the same query.
			final String query = intent.getStringExtra(SearchManager.QUERY);
			// The authority and mode must match the suggestion provider, and the settings screen
			// clears history with the same values.
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.dalleren.melronia.fi.MySuggestionProvider",
					MySuggestionProvider.DATABASE_MODE_QUERIES);
			// Every query is saved, including numbers and channel names that are resolved without
			// a programme search.
			suggestions.saveRecentQuery(query, null);

			// These views are bound before search() runs, because search() may call showMessage at
			// once.
			messageText = findViewById(R.id.empty_text);
			retryButton = findViewById(R.id.retry_button);
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The retry button becomes visible only through showRetry in onSearchFinished,
					// so searchLoader is already set when this runs.
					searchLoader.search(query);
					retryButton.setEnabled(false);
				}
			});

			hideMessage();

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(getString(R.string.search_keyword) + ": " + query);
			}

			search(query);
		}

		adManager = new AdManager();
		adManager.showBanner(this, findViewById(R.id.adLayout), "search");
	}

	@Override
	public void onDestroy() {
		// adManager is null when onCreate returned early because the channel map was missing.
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
		AnalyticsTracker.logMenu("risultati_ricerca", "Risultati Ricerca");
	}
}
