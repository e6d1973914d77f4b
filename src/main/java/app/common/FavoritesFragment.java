/*
 * Hosts the favourite-channel picker: a view pager of channel groups whose grid check boxes mark
 * favourites, plus a button that opens SortingActivity. The pager is built in onActivityCreated,
 * once the fragment's view exists, because it looks up the pager and button through getView().
 * When the fragment pauses it counts the stored favourites again and, if none are chosen, shows a
 * long toast asking the user to pick channels. Tearing down the view releases the pager adapter,
 * which resets the channel repository.
 */
package app.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.R;
import com.dalleren.melronia.SortingActivity;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.FavoriteChannels;

public class FavoritesFragment extends Fragment {
	
	ChannelPagerAdapter pagerAdapter;
	ViewPager viewPager;
	/**
	 * Number of stored favourites, taken when the view is set up and taken again on each pause.
	 */
	int favouriteCount;

	public static FavoritesFragment newInstance() {
		FavoritesFragment fragment = new FavoritesFragment();
	    return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_favorites, container, false);
		return rootView;
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState){  
        super.onActivityCreated(savedInstanceState); 
     	// Track event
     	AnalyticsTracker.logMenu("seleziona_preferiti", "Seleziona Preferiti");       
        // Initialize adapter
        pagerAdapter = new ChannelPagerAdapter(getFragmentManager(), getActivity());        
        // Initialize view pager
        viewPager = (ViewPager)getView().findViewById(R.id.pager);
        // Set adapter
        viewPager.setAdapter(pagerAdapter);        
	    // Get add channels button
	    Button addChannelsButton = (Button) getView().findViewById(R.id.add_channels_button);
	    // Add click listener
	    addChannelsButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {				
	            // Open SortingActivity
	            Intent intent = new Intent(getActivity(), SortingActivity.class);
	            startActivity(intent);													
	        }
	    });
	    // Remember current count
		favouriteCount = FavoriteChannels.getInstance(getActivity()).getFavoriteMap().size();
	}	
    
    @Override
    public void onPause() {
    	super.onPause();
    	// If no favourites (counted again: some may have been chosen in the pager)
		favouriteCount = FavoriteChannels.getInstance(getActivity()).getFavoriteMap().size();
		if (favouriteCount == 0) {		
	        // Errors from showing the toast, for example once the fragment has no activity, are
	        // swallowed.
	        try { 
	        	// Show toast
	        	Toast.makeText(getActivity(), R.string.Popup_select_Channels, Toast.LENGTH_LONG).show();	  
	        } catch(Exception err) {}
		}
    }
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}	
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    if(pagerAdapter != null) {
	    	pagerAdapter.release();
	    }
	}	
}
