/*
 * Feeds a view pager with one page per channel group, each page a ChannelGridFragment holding that
 * group's channels. The constructor registers the adapter as the repository's listener and asks
 * the repository to load; onChannelsChanged then fills the group names, drops the favourites group
 * and refreshes the tabs. Until that callback runs the page count stays zero, so getItem and
 * getPageTitle are not reached without a group list. release resets the repository when the owning
 * view goes away.
 */
package app.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.entities.ListaCanali;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.legacy.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter implements ChannelRepository.OnChannelsChangedListener {

    private FragmentManager fragmentManager;
    /**
     * Group names from the repository, minus the favourites group; null until onChannelsChanged
     * runs.
     */
    private ArrayList channelNames;
    private int count;
    Context context;
	boolean hideSky;
	boolean hideMediaset;
	ChannelRepository dataManager;

    public ChannelPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        // By default, show no channels
        this.count = 0;        
        this.context = context;
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    this.hideSky = preferences.getBoolean("pref_key_hide_sky", false); 
	    this.hideMediaset = preferences.getBoolean("pref_key_hide_mediasetpremium", false);
	    // Listen for data changes
	    dataManager = ChannelRepository.getInstance(context);
	    dataManager.setListener(this);
	    // Load data
	    dataManager.ensureLoaded();
    }

    @Override
    public Fragment getItem(int position) {
    	// Get channel group name
    	String channelGroup = (String)this.channelNames.get(position);
    	// Load channels of the group
    	ListaCanali channels = this.dataManager.getChannelsByGroup(channelGroup);
    	// Create fragment
        Fragment fragment = new ChannelGridFragment();
        Bundle bundle = new Bundle();
        // The "object" key is the one ChannelGridFragment reads its channel list from.
        bundle.putParcelable("object", channels);
        fragment.setArguments(bundle);        
        return fragment;
    }
    
    public void release() {
    	if (this.dataManager != null) {
    		this.dataManager.reset();
    	}
    }    
    
    @Override
    public int getCount() {
        // Return number of different groups
        return this.count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
    	String pageTitle = "";
    	// A name such as "sport" becomes "Sport"; an empty name makes substring throw, and the
    	// error is recorded while the title stays empty.
    	try {
	    	// Read channel group name
    		pageTitle = (String) this.channelNames.get(position);
	    	// Make first letter uppercase
	    	pageTitle = pageTitle.substring(0, 1).toUpperCase() + pageTitle.substring(1);
    	} catch (Exception ex) {
    		FirebaseCrashlytics.getInstance().recordException(ex);
    	}
		return pageTitle;
    }

	@Override
	public void onChannelsChanged() {
    	// Load channels groups
		this.channelNames = this.dataManager.getGroups();
		// Remove favourites group
		this.channelNames.remove(this.context.getString(R.string.favourites_channels_group));
		// Update count
		this.count = this.channelNames.size();
		// Refresh tabs
        notifyDataSetChanged();		
	}    
}
