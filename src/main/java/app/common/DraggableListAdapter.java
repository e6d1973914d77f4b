/*
 * Shows a drag-reorderable list where each item is an IdLabelPair whose id is a Long and whose
 * label is a String. The constructor hands the list to the drag library and builds one logo loader
 * themed by the night-mode preference. Both onBindViewHolder overloads route to bindItem, which
 * fills the title and logo and tags the row view with its item. The id serves both as the stable
 * item id and as the channel id for the logo.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.woxthebox.draglistview.DragItemAdapter;

import config.AppConfig;
import util.IdLabelPair;

import java.util.ArrayList;

public class DraggableListAdapter extends DragItemAdapter {

    /**
     * Layout inflated for every row; it must contain item_title and item_logo views.
     */
    private int itemLayoutRes;
    /**
     * View id of the drag handle inside each row, passed to every ViewHolder the adapter creates.
     */
    private int grabHandleId;
    private boolean dragOnLongPress;
    private ChannelLogoLoader imageLoader;

    /**
     * The list is expected to hold only IdLabelPair entries with a Long id and a String label,
     * because every bind casts to those types.
     */
    DraggableListAdapter(ArrayList list, int itemLayoutRes, int grabHandleId, boolean dragOnLongPress,Context context){
        this.itemLayoutRes=itemLayoutRes;
        this.grabHandleId=grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        setItemList(list);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isNightMode = preferences.getBoolean("pref_key_night_mode",AppConfig.nightModeDefault);
        imageLoader = new ChannelLogoLoader(context, isNightMode);
    }

    /**
     * Calls the library's base bind first, then sets the label, the logo and the tag. Any click
     * handler can read the IdLabelPair back from the row's tag.
     */
    public void bindItem(ItemViewHolder holder, int position){
        super.onBindViewHolder(holder, position);
        String text = (String) ((IdLabelPair) mItemList.get(position)).label;
        holder.titleView.setText(text);
        // The Long id is narrowed with intValue, so an id of 42L asks the loader for channel 42.
        imageLoader.showIcon(holder.getLogoView(), ((Long) ((IdLabelPair) mItemList.get(position)).id).intValue());
        holder.itemView.setTag(mItemList.get(position));
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        return new ItemViewHolder(view);
    }
    @Override
    public long getUniqueItemId(int position) {
        // Gives the drag library a stable id for each position, so moving a row keeps it tied to
        // the same item.
        return (Long) ((IdLabelPair) mItemList.get(position)).id;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        bindItem(vh, position);
    }
    @Override
    public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        bindItem(vh, position);
    }
    class ItemViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleView;
        ImageView logoView;
        ItemViewHolder(View itemView) {
            // Reads grabHandleId and dragOnLongPress from the enclosing adapter, so they must be
            // set before any holder is created.
            super(itemView, grabHandleId, dragOnLongPress);
            titleView = (TextView) itemView.findViewById(R.id.item_title);
            logoView = (ImageView) itemView.findViewById(R.id.item_logo);
        }
        ImageView getLogoView(){
            return logoView;
        }
        @Override
        public void onItemClicked(View view) {
        }
        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true marks the long press as handled.
            return true;
        }
    }
}
