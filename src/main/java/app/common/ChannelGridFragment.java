/*
 * Shows one group's channels in a grid: the channel list arrives as the parcelable under the
 * "object" argument key, and ChannelListAdapter builds each grid cell from it.
 */
package app.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.ListaCanali;

public class ChannelGridFragment extends Fragment {

	/**
	 * Needs arguments set before the view is made; without them getArguments() returns null and
	 * this call throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Load view
		View rootView = inflater.inflate(R.layout.channel_grid_fragment, container, false);
		// Read data bundle
		ListaCanali channels = (ListaCanali) getArguments().getParcelable("object");
		// Get GridView
		GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
		// Initialize adapter with current channels
		ChannelListAdapter adapter = new ChannelListAdapter(getActivity(), channels);
		// Set adapter
		gridView.setAdapter(adapter);        
		// Return root view
		return rootView;
	}		
}
