package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelNumberFormat;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.biz.ProgrammaTimeUtils;
import com.dalleren.melronia.biz.RemoteConfigHelper;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppConfig;
import model.ProgrammeProgress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

///////////////////////////////////////////////////////////////
//adapter per la lista a partire dalla ListaProgrammiTV già creata
public class ProgrammeListAdapter extends BaseAdapter {
	private Context context;	
	/**
	 * Holds ListRow entries in display order: each date header is immediately followed by that
	 * date's programmes.
	 */
	private ArrayList items = new ArrayList();	
	/**
	 * The log tag comes from ProgramListAdapter2, not from this class, so log lines carry that
	 * name.
	 */
	private String logTag = ProgramListAdapter2.class.getSimpleName();
	private ChannelRepository dataManager;
	private ChannelLogoLoader logoLoader;
	private int textColor;
	
	// Internal class used for rows in list
	private class ListRow {
		/**
		 * A null programme marks a date header row, and getItemViewType relies on this.
		 */
		public ProgrammaTV programme;
		public String text;
		/**
		 * Index of the programme within the source list, counted without headers; headers use -1.
		 */
		public int position;
	}		
	
	/**
	 * Flattens the programme list into header and programme rows, adding a header whenever the
	 * date changes from the previous programme.
	 */
	public ProgrammeListAdapter(Context context, ListaProgrammiTV listaprogrammi) {
        this.context = context;     
        this.dataManager = ChannelRepository.getInstance(this.context);
        // Create logo loader
     	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
     	// The night mode preference is read once here, so a later change only applies to adapters
     	// created afterwards.
     	boolean nightMode = settings.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
        this.logoLoader = new ChannelLogoLoader(context, nightMode);
     	
        // Set text color to match theme
     	TypedValue typedValue = new TypedValue();
     	this.context.getTheme().resolveAttribute(R.attr.tabTextColor, typedValue, true);
     	// Holds the resolved theme colour; channels with their own colour override it per row.
     	this.textColor = typedValue.data;   

 		//riempie items con gli elementi della listaprogrammi, che gli viene passata
        String currDate = "";        
 		ListRow item;   
 		int position = 0;
 		// For each program
 		for (ProgrammaTV p: listaprogrammi) {
 			// If new date, add date header
 			if (!p.getDate().equals(currDate)) {
 				// Get name of day
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// If the date does not parse, the header is still added, with an empty label.
				String dayName = "";
 				try {
 					dayName = ProgrammaTimeUtils.formatDayName(sdf.parse(p.getDate()));
 				} catch (ParseException ex) {
 				}
 				// Add header to list
 	 			item = new ListRow();    				
 	 			item.programme = null;
 	 			item.text = dayName;
 	 			item.position = -1;
 	 			items.add(item); 				
 			}
 			// Add program to list
 			item = new ListRow();    				
 			item.programme = p;
 			item.text = "";
 			// Counts programmes only, so it matches the programme's index in listaprogrammi, e.g.
 			// the third programme gets 2 however many headers come before it.
 			item.position = position;
 			items.add(item);
 			// Update current date
 			currDate = p.getDate();
 			// Increment position
 			position++;
 		}         
    }	
	
	/**
	 * Shows how far the programme has run at the current minute, or hides the bar when
	 * computeProgress returns null.
	 */
	private void updateProgress(View vi, ProgrammaTV p) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar cal = Calendar.getInstance();
		try {
			// Read program start date-time
			Date startDate = sdf.parse(p.getDate() + ' ' + p.getStartTime());
			// Read program end date-time
			Date endDate = sdf.parse(p.getEndDate() + ' ' + p.getEndTime());
			// Read current date-time
			Date currDate = sdf.parse(sdf.format(cal.getTime()));
			// Compute elapsed time
			ProgrammeProgress pp = ProgrammaTimeUtils.computeProgress(startDate, endDate, currDate);
			// If no elapsed time
			ProgressBar pb = (ProgressBar) vi.findViewById(R.id.progressBar);
			if (pp == null) {				
				// Hide progress bar
				pb.setMax(0);
				pb.setProgress(0);
				pb.setVisibility(View.GONE);
			} else {				
				// Update progress bar position
				pb.setMax(0);
				pb.setProgress(0);
				pb.setMax(pp.getTotal());
				pb.setProgress(pp.getElapsed());
				// Update progress bar description for the accessibility
				try {
					// Percentage for screen readers, e.g. 30 elapsed of 120 total gives "25 %";
					// failures here are ignored so the bar is still shown.
					pb.setContentDescription(Math.round(((float)pp.getElapsed()/(float)pp.getTotal())*100) + " %");
				} catch (Exception err) {}
				// Show progress bar
				pb.setVisibility(View.VISIBLE);
			}
		} catch (ParseException ex) {
			// On a parse failure the bar is left unchanged.
			if(AppConfig.debug) Log.d(logTag, ex.getMessage());
		}
	}	
	
	/**
	 * Fills a programme row from the channel repository; the channel may be missing, in which case
	 * only the name and colour are skipped.
	 */
	private void bindRow(View vi, ProgrammaTV programma) {
		ImageView im = (ImageView) vi.findViewById(R.id.image);
   	    TextView tvc = (TextView) vi.findViewById(R.id.channel_name);      
   	    // Get channel associated with program
		Canale canale = dataManager.getById(programma.getChannelId());
   	    // Set text color
		tvc.setTextColor(textColor);
   	    // If channel found
		if (canale != null) {
	   	    // Set ImageView description for the accessibility
	   	    im.setContentDescription(canale.getName());
	   	    // Set TextView text
	   	    tvc.setText(canale.getName()); 
	   	    // If custom color defined
	   	    if (!canale.getColor().isEmpty()) {
	   	    	// Set custom color
	   	    	tvc.setTextColor(Color.parseColor("#" + canale.getColor()));		    	    	
	   	    } 
		}
   	    // If logos enabled
		if (RemoteConfigHelper.isLogoEnabled()) {
     	    // Load channel logo
        	logoLoader.showIcon(im, programma.getChannelId());            		       
     	    // Set image visibility
            im.setVisibility(View.VISIBLE);
            // Only one of logo and channel name is shown, never both.
            tvc.setVisibility(View.GONE);
		} else {
            im.setVisibility(View.GONE);
            tvc.setVisibility(View.VISIBLE);		
		}
   	    // Set program local start time
		TextView tvs = (TextView) vi.findViewById(R.id.programme_start);
		tvs.setText(GuideUtils.formatTime(programma.getStartTime(), this.context));     		
   	    // Set program local end time
		TextView tve = (TextView) vi.findViewById(R.id.programme_end);     	    
		tve.setText(GuideUtils.formatTime(programma.getEndTime(), this.context));    
   	    // Set program title
		TextView tvp = (TextView) vi.findViewById(R.id.programme_desc);     	    
		tvp.setText(programma.getTitle());     	    
   	    // Set program category
		TextView tvca = (TextView) vi.findViewById(R.id.programme_category);     	    
		// The category line is hidden when the channel code is empty, even if a category exists.
		if (programma.getProgramType().isEmpty()) {
			tvca.setVisibility(View.GONE);
		} else {
			tvca.setText(programma.getProgramType() + " " + programma.getCategory());     	    
			tvca.setVisibility(View.VISIBLE);
		}
   	    // Set or hide channel number
		TextView tvlcn = (TextView) vi.findViewById(R.id.lcn);
		if (!RemoteConfigHelper.isLcnEnabled()) {
			tvlcn.setVisibility(View.GONE);
		} else {
			// Runs even when canale is null; formatChannelNumber receives that null.
			tvlcn.setText(ChannelNumberFormat.formatChannelNumber(canale));
		}
		updateProgress(vi, programma);
	}	
     
	/********* implementazione getCount getItem getItemId getItemViewType getView getViewTypeCount *********/
 	@Override
	public int getCount() {
		// Return list size
		return items.size();
	}
	
	@Override
	public Object getItem(int i) {
		// Return list item at specified position
		return items.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		// Return program position
		return ((ListRow)items.get(i)).position;
	}

	@Override
	public int getItemViewType(int i) {
		// If header
		if (((ListRow)items.get(i)).programme == null) {
			// Must stay in the range 0 to getViewTypeCount() - 1.
			return 1;
		}		
		// Else program
		return 0;
	}
	
	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// Get info of the item to represent
		int lt = getItemViewType(i);		
		// Prepare
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = null; 
		// This placeholder is always replaced below, since every row is newly inflated and
		// convertView is never reused.
		if (convertView == null) {
			vi = new ListView(context);
		} else {
			vi = convertView;
		}
		if(lt == 0) {
			// Program view
			vi = inflater.inflate(R.layout.programme_list_item, null);   			
			// Fill in values
			bindRow(vi, ((ListRow)items.get(i)).programme);
		} else if(lt == 1) {
			// Date header view
			vi = inflater.inflate(R.layout.programme_list_section, null);   			
			// Bind to date label
			TextView tv = (TextView) vi.findViewById(R.id.section_label);
			tv.setText(((ListRow)items.get(i)).text);
		}
		return vi;
	}
   
	@Override
	public int getViewTypeCount() {
		// Return number of different view types
		return 2;
	}

}
