/*
 * Handles a programme web link by showing that programme's detail. The last path segment becomes
 * the programme key, and the channel repository is refreshed first. When channels arrive,
 * loadProgramma notes ProgrammaLoader2's current programme and then asks it for the key.
 * onProgramLoaded shows a ProgrammaDetailFragment when a different programme object arrives, and
 * otherwise sends the user to MainActivity. A failed channel load shows a retry dialog, and the
 * banner follows the activity lifecycle.
 */
package com.dalleren.melronia;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ProgrammaLoader2;
import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppConfig;
import app.common.ProgrammaDetailFragment;

public class WebProgrammaActivity extends AppCompatActivity implements
		ChannelRepository.OnChannelsChangedListener, ProgrammaLoader2.ProgrammaLoadListener, NoticeDialogFragment.NoticeDialogListener {

	private DialogFragment errorDialog;
	/**
	 * Empty until a VIEW link with data arrives.
	 */
	private String programId = "";
	/** The loader's last programme before this link's load: a failed load leaves it in place. */
	private ProgrammaTV previousProgram;
	AdManager adManager;
	private String logTag = "WebProgrammaActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AnalyticsTracker.initAnalytics(this);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);

		if (nightMode) {
			// The theme must be set before setContentView for it to apply to the inflated layout.
			setTheme(R.style.AppThemeDark);
		}
		
		setContentView(R.layout.activity_web_program);

		// Show the Up button in the action bar.
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		this.adManager = new AdManager();
		this.adManager.showBanner(this, this.findViewById(R.id.adView),"webprogramma");

		// Handle the incoming intent
		Intent intent = this.getIntent();
	    this.onNewIntent(intent);
	}
	
	@Override
	public void onDestroy() {
		if(this.adManager!=null){
			this.adManager.destroyBanners();
		}
		super.onDestroy();
	}
	
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onPause() {
		if(this.adManager!=null) {
			this.adManager.pauseBanners();
		}
		if (this.errorDialog != null) {
			this.errorDialog.dismiss();
			this.errorDialog = null;
		}

		// The repository is reset on every pause, so a resume after a pause does not keep the
		// earlier refresh state.
		ChannelRepository.getInstance(this).reset();

		super.onPause();

	}
	
	@Override
	public void onResume() {
		super.onResume();

		if(this.adManager!=null) {
			this.adManager.resumeBanners();
		}
		
		AnalyticsTracker.logAction("programma_dettaglio_incoming_link", "Programma Dettaglio incoming link");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// This ID represents the Home or Up button.
			this.startActivity(new Intent(this, MainActivity.class));
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onProgramLoaded() {
		ProgrammaTV program = ProgrammaLoader2.getLastProgram();

		// Reference comparison: the same object as before the load means this load produced
		// nothing new. For example, if the loader still holds an earlier link's programme and this
		// key fails, the user is redirected.
		if (program != null && program != this.previousProgram) {
			// The fragment replaces the one shown before, so a new link or a retry shows one
			// detail in epg_container.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Fragment fragment = new ProgrammaDetailFragment();
			Bundle bundle = new Bundle();
			// The detail fragment receives the programme under the "programmaTV" key.
			bundle.putParcelable("programmaTV", program);
			fragment.setArguments(bundle);

			transaction.replace(R.id.epg_container, fragment);

			transaction.commit();
		}
		else{
			// No programme from this load sends the user to MainActivity and closes this screen.
			this.startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();
		Uri data = intent.getData();

		if (Intent.ACTION_VIEW.equals(action) && data != null) {

			// The whole last segment is used as the key without parsing.
			this.programId = data.getLastPathSegment();

			AnalyticsTracker.logDeepLink("show");

			this.loadData();
		}
	}

	private void loadData() {

		ChannelRepository cr = ChannelRepository.getInstance(this);
		cr.setListener(this);
		cr.refresh();

	}

	private void loadProgramma() {
		// Taken before the load starts so that onProgramLoaded can tell a fresh result from a
		// stale one.
		this.previousProgram = ProgrammaLoader2.getLastProgram();
		ProgrammaLoader2 pl = new ProgrammaLoader2(this);
		pl.setListener(this);
		pl.loadProgramByKey(this.programId);

	}
	

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Conferma avvenuta
		dialog.dismiss();
		// A retry restarts from the channel refresh, not from the programme load.
		this.loadData();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Conferma annullata
		dialog.dismiss();
		finish();
	}

	@Override
	public void onChannelsChanged() {
		if (ChannelRepository.getInstance(this).getChannelMap() != null) {

			// The programme is requested only after the channel map is available.
			this.loadProgramma();
		} else {
			// Create the fragment and show it as a dialog.
			this.errorDialog = new NoticeDialogFragment();
			this.errorDialog.show(this.getFragmentManager(), "Errore");
		}
	}

	
}
