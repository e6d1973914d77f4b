/*
 * Builds the grid cells for a list of channels. Each cell shows the channel name and, depending on
 * remote config flags, its channel number and either its logo or a colored, larger name. The
 * constructor sets up the night-mode logo loader and the theme's text color once, and getView
 * applies them to every cell.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelNumberFormat;
import com.dalleren.melronia.biz.RemoteConfigHelper;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ListaCanali;

import config.AppConfig;

public class ChannelListAdapter2 extends BaseAdapter {

	private String TAG = ChannelListAdapter2.class.getSimpleName();
	ListaCanali channels;

	private int textColor;
	private ChannelLogoLoader imageLoader;
	private Context context;

	public ChannelListAdapter2(Context context, ListaCanali channels) {
		this.context = context;
		this.channels = channels;

		SharedPreferences mPrefs;
		// Load shared preferences for last used value
		mPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The night-mode preference chooses which logo variant the loader shows; it is read only
		// here, so a change takes effect only in a new adapter.
		boolean nightmode = mPrefs.getBoolean("pref_key_night_mode",
				AppConfig.nightModeDefault);

		imageLoader = new ChannelLogoLoader(context, nightmode);

		TypedValue typedValue = new TypedValue();
		// resolveRefs is true, so a reference attribute is followed to its final value and data
		// holds the color itself.
		this.context.getTheme().resolveAttribute(R.attr.cardsCanaleColorText,
				typedValue, true);
		this.textColor = typedValue.data;

	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The channel id doubles as the item id.
		return channels.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// inflate the layout for each list row
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.row_canale2, null);

		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		nameView.setText(channels.get(position).getName());


		TextView resolutionView = (TextView) convertView
				.findViewById(R.id.resolution);
		if (!RemoteConfigHelper.isLcnEnabled()){
			resolutionView.setVisibility(View.GONE);
		} else {
			resolutionView.setText(ChannelNumberFormat.formatChannelNumber(channels.get(position)));
		}

		ImageView logoView = (ImageView) convertView.findViewById(R.id.channelLogo);

        // The theme color is set first so that the no-logo branch can override it with the
        // channel's own color.
        nameView.setTextColor(textColor);

		if (RemoteConfigHelper.isLogoEnabled()){
			// carica il logo del canale
			imageLoader.showIcon( logoView, channels.get(position).getId());
			logoView.setVisibility(View.VISIBLE);
		} else {
			Canale canale = channels.get( position );
			// imposta il colore personalizzato
			if ( canale != null) {
				if ( !canale.getColor().isEmpty() ) {
					// The stored color has no leading '#', which is added here before parsing; an
					// empty value keeps the theme color.
					nameView.setTextColor( Color.parseColor( "#" + canale.getColor() ) );
				}
			}

			logoView.setVisibility(View.GONE);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}

		return convertView;

	}

}
