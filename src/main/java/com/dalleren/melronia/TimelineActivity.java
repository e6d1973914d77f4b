/*
 * Timeline screen (a framework Activity) that draws an EPG grid for one channel group, with a
 * banner. Tapping a channel opens that channel's schedule. Tapping an event loads that channel's
 * programmes for the event's day through ProgrammaLoader, and onProgramsLoaded then opens the
 * detail screen at the tapped programme. The options menu lists every group; picking one rebuilds
 * the grid data for that group under the same view.
 */
package com.dalleren.melronia;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.biz.ProgrammaLoader;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.epg.EPG;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import config.AppConfig;
import epgapi.EPGClickListener;
import epgapi.EPGData;
import epgimpl.EPGDataImpl;
import epgmodel.EPGChannel;
import epgmodel.EPGEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimelineActivity extends Activity implements ProgrammaLoader.LoadListener {

	/**
	 * Written on each event tap and matched against composite keys in onProgramsLoaded.
	 */
	private String programId;

	private EPG epgView;
	private ProgrammaLoader dataLoader;
	/**
	 * Rebuilt whenever a group is chosen, and used to map a tapped row position to its channel id.
	 */
	private EPGData timelineAdapter;
	private ActionBar actionBar;
	
	AdManager adHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GuideUtils.applyDebugLocale(this);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean nightMode = sharedPref.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);

		if (nightMode) {
			// A framework Activity: its action bar comes only with a framework theme (AppThemeDark is
			// an AppCompat one, for the AppCompat screens).
			setTheme(android.R.style.Theme_Material);
		}
		setContentView(R.layout.activity_epg);

		this.actionBar = getActionBar();

		if (this.actionBar != null) {
			this.actionBar.setDisplayHomeAsUpEnabled(true);
			this.actionBar.setDisplayShowHomeEnabled(true);
		}

		adHelper = new AdManager();
		adHelper.showBanner(this, findViewById(R.id.adView), "timeline");


		this.epgView = findViewById(R.id.epg);

		if (!nightMode) {
			// Only the light theme gets the explicit grey background; the dark theme keeps the
			// view's own.
			this.epgView.setBackgroundColor(getResources().getColor(R.color.grey_background));
		}

		this.epgView.setEPGClickListener(new EPGClickListener() {

			@Override
			public void onChannelClicked(int idView, EPGChannel canale) {
				
				Intent i = new Intent(TimelineActivity.this, CanalePalinsestoActivity.class);
				i.putExtra("idCanale", canale.getChannelId());
				TimelineActivity.this.startActivity(i);

			}

			@Override
			public void onEventClicked(int channelPosition, int programPosition, EPGEvent programma) {

				Date selectedDate = new Date(programma.getStartTime());
				// The event's start time is formatted in the device's default time zone, so an
				// event starting at 00:30 local time loads that local day's list.
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
				String dateStr = sdfDate.format(selectedDate);
				
				
				// Taps that arrive before the grid data exists are ignored.
				if(TimelineActivity.this.timelineAdapter!=null){
					int channelId = TimelineActivity.this.timelineAdapter.getChannel(channelPosition).getChannelId();
					TimelineActivity.this.programId = programma.getProgrammeKey();
	
					if (AppConfig.debug) {
						Log.d("TimelineActivity", "idProgramma: " + TimelineActivity.this.programId);
					}
	
					// A new loader per tap replaces the previous one, so onProgramsLoaded reads
					// the error of the latest request.
					TimelineActivity.this.dataLoader = new ProgrammaLoader(null);
					TimelineActivity.this.dataLoader.setListener(TimelineActivity.this);
					TimelineActivity.this.dataLoader.loadPrograms(channelId, dateStr);
				}

			}

			@Override
			public void onReset() {

				TimelineActivity.this.epgView.redraw(true);
			}
		});
		ChannelRepository cr = ChannelRepository.getInstance(this);
		ArrayList<String> groups = cr.getGroups();
		
		// The first group in the repository list is shown initially, so the list must be non-null
		// and non-empty here.
		String group = groups.get(0);
		
		this.actionBar.setTitle(group);
		Drawable actionBarIcon = null;
		if (nightMode) {
			actionBarIcon = getResources().getDrawable(R.drawable.ic_logo_guida_tv_dark_32dp);
		} else {
			actionBarIcon = getResources().getDrawable(R.drawable.ic_logo_guida_tv_32dp);
		}
		this.actionBar.setIcon(actionBarIcon);
		
		
		// The empty last argument and the group decide what EPGDataImpl loads into epgView.
		this.timelineAdapter = new EPGDataImpl(this,this.epgView,group,"");
		
		AnalyticsTracker.logMenu("timeline", "Timeline");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ChannelRepository cr = ChannelRepository.getInstance(this);
		ArrayList<String> groups = cr.getGroups();
		
		int i = 0;
		for (String group : groups) {
			// Item ids are list positions, but selection is matched by title in
			// onOptionsItemSelected.
			menu.add(Menu.NONE, i, Menu.NONE, group);
			i++;
		}
		return true;
	}

	
	@Override
	public void onDestroy() {
		if(adHelper!=null) {
			adHelper.destroyBanners();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (adHelper != null) {
			adHelper.pauseBanners();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (adHelper != null) {
			adHelper.resumeBanners();
		}
	}


	@Override
	public void onProgramsLoaded() {
		// On a load error the tap has no visible effect.
		if (this.dataLoader.getError() != null) {
			return;
		}
		
		
		// The list comes from a static accessor on ProgrammaLoader rather than from the loader
		// instance.
		ListaProgrammiTV programmi = ProgrammaLoader.getPrograms();
		
		if (programmi == null) {
			return;
		}
		
		int startingIndex = -1;
		int i = 0;

		// Linear search for the first programme whose composite key equals the tapped event's key.
		// A match at position 3 gives startingIndex 3; no match leaves -1 and nothing opens.
		for (ProgrammaTV p : programmi) {
			if (p.getCompositeKey().equals(this.programId)) {
				startingIndex = i;
				break;
			}
			i++;
		}
		
		if(startingIndex != -1){
			ProgrammaDettaglioActivity2.Companion.start(this,startingIndex,"",programmi);
		}

	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();

		// Respond to the action bar's Up/Home button
		if (id == android.R.id.home) {
			// Up behaves like Back here.
			onBackPressed();
			return true;
		}
		
		ChannelRepository cr = ChannelRepository.getInstance(this);
		ArrayList<String> groups = cr.getGroups();
		

		// Only titles that are group names are handled here; any other item goes to the
		// superclass.
		if (groups.contains(item.getTitle())) {
			this.actionBar.setTitle(item.getTitle());
			
			// A new EPGDataImpl replaces the old one, so later taps resolve channels from the
			// newly chosen group.
			this.timelineAdapter = new EPGDataImpl(this,this.epgView,(String) item.getTitle(),"");
	
			return true;
		}
	
		return super.onOptionsItemSelected(item);
	}


}
