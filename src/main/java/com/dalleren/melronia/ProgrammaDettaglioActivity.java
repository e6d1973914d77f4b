/*
 * Shows the detail of one programme from a list, hosted in ProgramDetailFragment under an action
 * bar that carries the channel logo. onCreate requires the channel map to be loaded and needs a
 * programme list. The list is taken first from the in-process PendingProgramHolder and otherwise
 * from the "objProgrammi" parcelable extra; without either, the screen closes. The "position"
 * extra selects the entry shown and the entry whose channel is logged to analytics. Every onStop
 * asks AdManager for an interstitial.
 */
package com.dalleren.melronia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.common.ProgramDetailFragment;

import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;

import config.AppConfig;

public class ProgrammaDettaglioActivity extends AppCompatActivity {
	ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read the preferences
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);

		if (nightMode) {
			// The dark theme is set before setContentView so the layout inflates with it.
			this.setTheme(R.style.AppTheme_Movies_Dark);
		}

		// Without the channel map, the logo and channel lookups below would have nothing to
		// resolve against, so the activity finishes instead of drawing.
		if (ChannelRepository.getInstance(this)
				.getChannelMap() == null) {
			Log.e("ProgrammaDettaglioAct", "getMapCanali()=null");
			finish();
		} else {

			setContentView(R.layout.activity_programma_dettaglio);

			Intent intent = getIntent();

			ListaProgrammiTV lProgrammiTV = PendingProgramHolder.hasPending()
					? PendingProgramHolder.take()
					: intent.getExtras()
							.getParcelable("objProgrammi");
			if (lProgrammiTV == null) {
				finish();
				return;
			}
			// A missing "position" extra means 0, the first programme.
			int position = intent.getIntExtra("position", 0);
			String dataTitolo = intent.getStringExtra("dataTitolo");

			// On recreation the fragment manager restores the existing fragment, so adding it only
			// on first creation avoids a second copy.
			if (savedInstanceState == null) {
				getFragmentManager().beginTransaction()
					.add(R.id.fragment_container, ProgramDetailFragment.newInstance(lProgrammiTV, position))
					.commit();
			}
			actionBar = getSupportActionBar();

				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
			ChannelLogoLoader channelLogoLoader = new ChannelLogoLoader(this, nightMode);
			// The logo comes from the first programme's channel. The nightMode flag passed to the
			// loader picks the dark or the light logo set.
			Bitmap bm = channelLogoLoader.getChannelIcon(lProgrammiTV.get(0)
					.getChannelId());
			Resources res = getResources();
			BitmapDrawable bd = new BitmapDrawable(res, bm);

			actionBar.setIcon(bd);
			actionBar.setTitle(dataTitolo);

			// Any failure here, such as an unknown channel or a position outside the list, is
			// swallowed so analytics cannot stop the screen from opening.
			try {
				Canale canale = ChannelRepository.getInstance(this)
						.getById(lProgrammiTV.get(position)
								.getChannelId());
				AnalyticsTracker.logProgramDetail(canale.getName());
			} catch (Exception e) {

			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything leaves the options menu empty.
		return true;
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
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.logMenu("programma_dettaglio", "Programma Dettaglio");
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStop runs whenever the screen stops being visible, including when the app goes to the
		// background, so an interstitial is attempted each of those times.
		new AdManager().showInterstitial(ProgrammaDettaglioActivity.this);
	}

	// Hands over a program list without passing it through the intent extras
	private enum PendingProgramHolder {
		/**
		 * A single-constant enum gives one process-wide slot for the handed-over list.
		 */
		INSTANCE;

		private ListaProgrammiTV pending;

		/**
		 * Reading clears the slot, so each list is consumed at most once and a later onCreate
		 * falls back to the intent extras.
		 */
		public static ListaProgrammiTV take() {
			ListaProgrammiTV data = INSTANCE.pending;
			INSTANCE.pending = null;
			return data;
		}

		public static boolean hasPending() {
			return INSTANCE.pending != null;
		}
	}
}
