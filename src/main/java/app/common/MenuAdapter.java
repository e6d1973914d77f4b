/*
 * Builds the rows of the navigation drawer from a list of MenuItem2 entries, each giving an icon
 * and a label. Row 11 is special: it uses a two-line layout and, while ads are enabled, shows the
 * fixed "senza pubblicità" string instead of the item label. Otherwise it shows its label in
 * italic light blue. Every call inflates a fresh row instead of reusing the recycled view.
 */
package app.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.RemoteConfigHelper;

import config.AppConfig;
import model.MenuItem2;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Every entry must be a MenuItem2, because getView casts each one.
     */
    private ArrayList items;

    public MenuAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change if items are inserted or removed.
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView;
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		if(RemoteConfigHelper.isIapEnabled() && AppConfig.debug){

		}
		// se son nella sezione Acquisti senza pubblicità, visualizzo un'altra riga
		if (position == 11){
			// Inflated with a null parent, so the row's root layout parameters from the XML are
			// not applied.
			rowView = mInflater.inflate(R.layout.drawer_list_item_twolines, null);
		}else {
			rowView = mInflater.inflate(R.layout.drawer_list_item, null);
		}

		ImageView imgIcon = (ImageView) rowView.findViewById(R.id.listitemicon);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.listitemtext);

		imgIcon.setImageResource(((MenuItem2) items.get(position)).getIconRes());
		if (position == 11) {
			// The ad state is read at bind time from the shared RequestManager, so the row text
			// follows it whenever the list redraws.
			if (RequestManager.getInstance(AppController.getAppContext()).isAdsEnabled()) {
				txtTitle.setText(context.getString(R.string.menu_senza_pubblicita));
			} else {
				txtTitle.setText(((MenuItem2) items.get(position)).getLabel());
				txtTitle.setTypeface(null, Typeface.ITALIC);
				// Colour is rgb(204, 229, 255), a pale blue, used only for row 11 when ads are
				// off.
				txtTitle.setTextColor(Color.rgb(204, 229, 255));
			}
		} else {
			txtTitle.setText(((MenuItem2) items.get(position)).getLabel());
		}
        return rowView;
    }
}
