package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.FavoriteChannels;
import com.dalleren.melronia.biz.RemoteConfigHelper;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaCanali;

import config.AppConfig;

/**
 * Lists the channels of one group with checkboxes that add or remove favourites and persist the
 * change immediately.
 */
public class ChannelListAdapter extends BaseAdapter {
	private Context context;
	private ListaCanali channels;
	private FavoriteChannels favouritesManager;
    private String logTag = ChannelListAdapter.class.getSimpleName();
	private ChannelLogoLoader logoLoader;	
	private int textColor;
	
	public ChannelListAdapter(Context context, ListaCanali channels) {
        this.context = context;     
        this.channels = channels;
        // Create logo loader
     	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
     	boolean nightMode = settings.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault);
        this.logoLoader = new ChannelLogoLoader(this.context, nightMode);
        // Get favourite channels manager
        this.favouritesManager = FavoriteChannels.getInstance(this.context);
        // Set text color to match theme
     	TypedValue typedValue = new TypedValue();
     	this.context.getTheme().resolveAttribute(R.attr.tabTextColor, typedValue, true);
     	this.textColor = typedValue.data;   	
	}
	
	@Override
	public int getCount() {
		// Return list size
		return this.channels.size();
	}
	
	@Override
	public Object getItem(int i) {
		// Return list item at specified position
		return this.channels.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		// Return channel ID
		return this.channels.get(i).getId();
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Prepare
		View v; 
		// Rows are inflated only when there is nothing to recycle, so every field below must be
		// set again for each bind.
		if (convertView == null) {
			// Set layout
			v = inflater.inflate(R.layout.channel_selection_item, null);  
		} else {
			v = convertView;
		}
		// Bind channel name
		TextView tv = (TextView) v.findViewById(R.id.txtProgramTitle);
		tv.setText(channels.get(position).getName());
		// Get image view
		ImageView im = (ImageView) v.findViewById(R.id.logo);
		// Read channel ID
		int id = channels.get(position).getId();
		// By default, sort by ID
		int order = id;
		// If channel has position defined
		if (channels.get(position).getLcn() != 9999) {
			// Sort by position
			order = channels.get(position).getLcn();			
		} else
		// If channel has order defined
		if (channels.get(position).getSatCh() != 9999) {
			// Sort by order
			order = channels.get(position).getSatCh();			
		}
		// Final so the click listener captures this row's order.
		final int channelOrder = order;
		// Set text color
		tv.setTextColor(textColor);
		// If logos enabled
		if (RemoteConfigHelper.isLogoEnabled()) {
     	    // Load channel logo
     	    logoLoader.showIcon(im, channels.get(position).getId());            		       
     	    // Set view visibility
     	    im.setVisibility(View.VISIBLE);
		} else {
    	    // Read channel
    	    Canale canale = channels.get(position); 
    		if (canale != null) {
    	   	    // If custom color defined
    		    if (!canale.getColor().isEmpty()) {
    		    	// Set custom color
    		    	tv.setTextColor(Color.parseColor("#" + canale.getColor()));		    	    	
    		    }
    		}
    	    // Hide image view
            im.setVisibility(View.GONE);
            // The larger text size is never reset in the logo branch, so it can carry over when a
            // view is recycled.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		// Get checkbox
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.cbxCheckme);
		// Set if checked
		checkBox.setChecked(this.favouritesManager.isFavorite(id));
		// Set click listener
		checkBox.setOnClickListener(
	        new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Read checked status
	            	if (((CheckBox)v).isChecked()) {
	                	// Mark channel as favourite
	                	favouritesManager.addFavorite(id, channelOrder);
	            	} else {
	                	// Remove channel as favourite
	                	favouritesManager.removeFavorite(id);
	            	}
	            	// Save list of favourites
	            	favouritesManager.save();
	            }
	        }
	    );		
		return v;
	}
}
