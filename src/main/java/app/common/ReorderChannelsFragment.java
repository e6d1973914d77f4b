/*
 * Shows the favourite channels in a drag list so the user can reorder them, and writes the list
 * back to FavoriteChannels on each pause. The list is built once in onCreateView from the
 * favourites' sorted entries, looking each channel up in the repository by its ID. The same list
 * object is handed to the drag adapter at creation and later to setOrder, so the order saved is
 * the order that list holds at pause time.
 */
package app.common;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.FavoriteChannels;
import com.dalleren.melronia.entities.Canale;
import com.woxthebox.draglistview.DragListView;

import util.IdLabelPair;

import java.util.ArrayList;

public class ReorderChannelsFragment extends Fragment {
	private DragListView dragList;  
	/**
	 * Pairs of channel ID, held as Long, and channel name, in display order.
	 */
	private ArrayList channelItems;

	public static ReorderChannelsFragment newInstance() {
		ReorderChannelsFragment fragment = new ReorderChannelsFragment();
	    return fragment;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Load view
		View rootView = inflater.inflate(R.layout.fragment_reorder_channels, container, false);
		// Get drag list
		dragList = (DragListView) rootView.findViewById(R.id.drag_list_view);
		// Set empty drag listener
		dragList.setDragListListener(
			new DragListView.DragListListener() {				
				@Override
				public void onItemDragStarted(int position) {
				}				
				@Override
				public void onItemDragging(int itemPosition, float x, float y) {
				}
				@Override
				public void onItemDragEnded(int fromPosition, int toPosition) {
				}				
			}
		);
		// Get reference to data repository
		ChannelRepository dataManager = ChannelRepository.getInstance(getActivity());
		// Create channel array
		channelItems = new ArrayList();
		// Add favourite channels
		for (IdLabelPair favourite : (ArrayList<IdLabelPair>) FavoriteChannels.getInstance(getActivity()).getSortedEntries()) {
			// Add channel to list
			int lcn = (Integer) favourite.id;
			// Favourite IDs are read as Integer for the lookup; a favourite whose channel is not
			// found in the repository is left out of this list, and so out of the list given to
			// setOrder.
			Canale station = dataManager.getById(lcn);
			if (station != null) {
				String name = station.getName(); 
				channelItems.add(new IdLabelPair(Long.valueOf(lcn), name));
			}
		}
		// Set layout manager
		dragList.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Set adapter
		DraggableListAdapter listAdapter = new DraggableListAdapter(channelItems, R.layout.drag_list_item, R.id.drag_handle, false, getActivity());
		dragList.setAdapter(listAdapter, true);
		// Disable horizontal movements
		dragList.setCanDragHorizontally(false);
		// Return root view
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
    @Override
    public void onPause() {
    	// Saves on every pause, so a new order is kept even if the user leaves the screen without
    	// any other action.
    	super.onPause();
		// Save new order
		FavoriteChannels.getInstance(getActivity()).setOrder(channelItems);	
    }	
}
