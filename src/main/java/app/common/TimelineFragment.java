/*
 * Shows an EPG grid for one channel group and day and opens details for a tapped program. The
 * group and day come from the arguments set by newInstance and read in onCreate. Tapping a program
 * stores its key and starts a ProgrammaLoader for that channel and day; when loading finishes,
 * onProgramsLoaded finds the key's position in the loaded list and starts
 * ProgrammaDettaglioActivity2 at it. Tapping a channel opens CanalePalinsestoActivity with its ID,
 * and an ad banner in the layout follows the fragment's pause, resume and destroy.
 */
package app.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalleren.melronia.CanalePalinsestoActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AnalyticsTracker;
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
import java.util.Date;
import java.util.Iterator;

public class TimelineFragment extends Fragment implements ProgrammaLoader.LoadListener {
	
	private EPG epg;
	private EPGData adapter;
	private String groupName;
	private String day;
	private ProgrammaLoader channelsLoader;
	/**
	 * Key of the last tapped program; a load that finishes searches for whichever key the most
	 * recent tap stored.
	 */
	private String programmeKey;
	AdManager adBanner;
	
	public static TimelineFragment newInstance(String groupName, String day) {
	    TimelineFragment fragment = new TimelineFragment();
	    Bundle args = new Bundle();
	    args.putString("gruppoCanali", groupName);
	    args.putString("giorno", day);
	    fragment.setArguments(args);
	    return fragment;
	}	
	
	@Override public void onProgramsLoaded() {
		// Only the error is read from the loader instance; the programs come from the static
		// ProgrammaLoader.getPrograms(), and a failed load does nothing here.
		if (channelsLoader.getError() == null) {
			// Get programs
			final ListaProgrammiTV programmi = ProgrammaLoader.getPrograms();
			// If programs are available
			if (programmi != null) {
				// Iterate over programs
				int i = 0;
				// Linear search by composite key: if the tapped program is the third in the list,
				// foundPos ends at 2, and that index goes to the detail screen together with the
				// whole list.
				int foundPos = -1;
				Iterator<ProgrammaTV> it = programmi.iterator();  
				while (it.hasNext()) {
					// If current program match given ID
					ProgrammaTV p = it.next();
					if (p.getCompositeKey().equals(programmeKey)) {
						// Remember position
						foundPos = i;
						// Stop search
						break;
					}
					// Increment position
					i++;
				} 
				// If program found
				if (foundPos != -1) {
					// Launch activity
					ProgrammaDettaglioActivity2.Companion.start(getActivity(), foundPos, "", programmi);
				} else {
					Log.e("TimelineFragment", "Errore keyProgramma " + programmeKey + " non trovato");
				}
			    
			} 
		} 		
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState){  
        super.onActivityCreated(savedInstanceState);   
    }   	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without arguments both fields stay null and are passed on as null to the day label and
	    // the EPG data.
	    if (getArguments() != null) {
	        groupName = getArguments().getString("gruppoCanali");
	        day = getArguments().getString("giorno");	
	    }
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_epg, container, false);	
	 	// Read night mode setting
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	boolean nightMode = settings.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
    	// Get EPG
    	epg = (EPG)rootView.findViewById(R.id.epg);
    	// If not night mode
    	if (!nightMode) {
            // In night mode the EPG keeps its own background.
            epg.setBackgroundColor(getResources().getColor(R.color.grey_background));
    	}
    	// Register click events
    	epg.setEPGClickListener(new EPGClickListener() {

    		@Override
    		public void onChannelClicked(int position, EPGChannel channel) {
				// Start timeline
				Intent intent = new Intent(getActivity(), CanalePalinsestoActivity.class);
				intent.putExtra("idCanale", channel.getChannelId());
				startActivity(intent);
    		}
    		
    		@Override
    		public void onEventClicked(int channelPosition, int programPosition, EPGEvent program) {
    			// Format date value as in DB
    			Date startTimeUtc = new Date(program.getStartTime());
    			// Formats in the device's default time zone, giving the program's local day; this
    			// local day shadows the fragment's day field, which keeps the value from the
    			// arguments.
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    			String day = sdf.format(startTimeUtc);
    			// If adapter available
    			if (adapter != null) {
	    			// Get channel ID
	    			int lcn = adapter.getChannel(channelPosition).getChannelId();
	    			// Only the key is kept for the later search; the channel and day choose which
	    			// programs the loader fetches.
	    			programmeKey = program.getProgrammeKey();	
	    			if(AppConfig.debug)
		    			Log.d("TimelineActivity", "keyProgramma: " + programmeKey) ;
	    			
	             	// Load program data
	    			channelsLoader = new ProgrammaLoader(getActivity());
	    			// The listener is set before loading starts so that onProgramsLoaded is called
	    			// for this load.
	    			channelsLoader.setListener(TimelineFragment.this);
	    			channelsLoader.loadPrograms(lcn, day);
    			}
    		}

    		@Override
    		public void onReset() {
    			epg.redraw(true);
    		}
    	});
    	// Get day label, formatted
	    String formattedEPGDayLabel = GuideUtils.getDayLabel(day);
    	// Built after the click listener is registered; clicks that arrive before this line find
    	// adapter null and are ignored.
    	adapter = new EPGDataImpl(getActivity(), epg, groupName, formattedEPGDayLabel);
    	AnalyticsTracker.logMenu("timeline", "Timeline");
		// Create and add banner (a view made again drops the old view's banners first)
		if (adBanner != null) {
			adBanner.destroyBanners();
		}
		adBanner = new AdManager();
		adBanner.showBanner(getActivity(), (LinearLayout) rootView.findViewById(R.id.adView), "timeline");		
		return rootView;
	}
	
    @Override
    public void onDestroy() {
    	// Banners are destroyed here and also in onCreateView when the view is made again, before
    	// new ones are created.
    	if (adBanner != null) {
    		adBanner.destroyBanners();
    	}
    	super.onDestroy();    	
    }
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	}	
	
    @Override
    public void onPause() {
		// Banners pause before the fragment pauses and resume after it resumes.
		if (adBanner != null) {
			adBanner.pauseBanners();
		}    	
    	super.onPause();
    }	
	
    @Override
    public void onResume() {
    	super.onResume();      
		if (adBanner != null) {
			adBanner.resumeBanners();
		}
    }	
    
	@Override
	public void onStart() {
		super.onStart();
	}	
	
	@Override
	public void onStop() {
		super.onStop();
	}	   
}
