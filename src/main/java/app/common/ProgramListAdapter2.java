/*
 * Builds rows for a list of TV programs: channel logo or name, optional channel number, start and
 * end times, title, category and a progress bar for the part already aired. Channel name and
 * colour come from the channel repository. Whether logos and channel numbers show is read from
 * remote config on every bind. Rows are reused through the convertView, so each bind sets the
 * visibility of every optional view it touches.
 */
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

import config.AppConfig;
import model.ProgrammeProgress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProgramListAdapter2  extends BaseAdapter {
	private String tag = ProgramListAdapter2.class.getSimpleName();
	private Context context;
	private ListaProgrammiTV programs;
	private ChannelLogoLoader imageLoader;
	private ChannelRepository channels;
	private int accentColor;

	public ProgramListAdapter2(Context context, ListaProgrammiTV programs) {
		this.programs = programs;
		this.context = context;
		this.channels = ChannelRepository.getInstance(context);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		boolean isNightMode = preferences.getBoolean("pref_key_night_mode",AppConfig.nightModeDefault);
		// The logo theme follows the night-mode preference as it stood when the adapter was made;
		// a later change needs a new adapter.
		imageLoader = new ChannelLogoLoader(this.context, isNightMode);

		TypedValue tv = new TypedValue();
		// Resolves the theme's colorAccent, following references, and keeps the colour int from
		// tv.data as the default channel text colour.
		this.context.getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
		accentColor = tv.data;
	}
	private void updateProgressBar(View rowView,int position) {
		try{
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar calendar = Calendar.getInstance();
			// Start is date plus start time, end is end date plus end time, and now is formatted
			// and parsed again in the same pattern, so all three times are cut to the minute.
			ProgrammeProgress pp = ProgrammaTimeUtils.computeProgress(format.parse(programs.get(position).getDate()+" "+ programs.get(position).getStartTime()),
					format.parse(programs.get(position).getEndDate()+" "+ programs.get(position).getEndTime()),
					format.parse(format.format(calendar.getTime())));

			ProgressBar progressBar = rowView.findViewById(R.id.progressBar);
			// Clears the values a reused row may still hold before the new ones are set.
			progressBar.setMax(0);
			progressBar.setProgress(0);

			// computeProgress returns null when it has no progress to show, and the bar is then
			// hidden.
			if(pp==null){
				progressBar.setMax(0);
				progressBar.setProgress(0);
				progressBar.setVisibility(View.GONE);
			}else{
				progressBar.setMax(pp.getTotal());
				progressBar.setProgress(pp.getElapsed());
				try{
					// The percentage is elapsed over total: elapsed 30 and total 120 give 0.25
					// times 100, which rounds to "25 %".
					progressBar.setContentDescription(Math.round((float) pp.getElapsed() / pp.getTotal() * 100.0F)+" %");
				}catch(Exception e){
				}
				progressBar.setVisibility(View.VISIBLE);
			}
		}catch (ParseException e) {
			if (AppConfig.debug)
				Log.d(tag, e.getMessage());
		}

	}

	@Override
	public int getCount() {
		return programs.size(); 
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The program's own id serves as the row id, not its position.
		return programs.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Without a context no row can be inflated, so the list receives a null view.
		if(context==null) return null;
		View rowView = view;
		if (rowView == null) {			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			rowView = inflater.inflate(R.layout.programmalista_row, null);
		}
		ImageView imageView = rowView.findViewById(R.id.channel_logo);
		// Hidden first so a reused row shows no stale logo until the logo decision below.
		imageView.setVisibility(View.GONE);

		TextView channelTextView = rowView.findViewById(R.id.channel_name);
		Canale c = channels.getById(programs.get(position).getChannelId());
		// The accent colour is reset on every bind so a reused row does not keep the previous
		// channel's colour. A non-empty channel colour is hex without the "#", so "FF0000" becomes
		// "#FF0000".
		channelTextView.setTextColor(accentColor);
		if(c!=null){
			imageView.setContentDescription(c.getName());
			channelTextView.setText(c.getName());
			if(!c.getColor().isEmpty()){
				channelTextView.setTextColor(Color.parseColor("#"+ c.getColor()));
			}
		}
		boolean useLogos = RemoteConfigHelper.isLogoEnabled();
		// Logo and channel name are shown as alternatives: exactly one of the two views is
		// visible.
		if(useLogos){
			imageLoader.showIcon(imageView, programs.get(position).getChannelId());
			imageView.setVisibility(View.VISIBLE);
			channelTextView.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.GONE);
			channelTextView.setVisibility(View.VISIBLE);			
		}

		TextView startTimeTextView = rowView.findViewById(R.id.start);
		startTimeTextView.setText(GuideUtils.formatTime(programs.get(position).getStartTime(),context));
		TextView endTimeTextView = rowView.findViewById(R.id.end);
		endTimeTextView.setText(GuideUtils.formatTime(programs.get(position).getEndTime(),context));
		TextView titleTextView = rowView.findViewById(R.id.title);
		titleTextView.setText(programs.get(position).getTitle());
		TextView categoryTextView = rowView.findViewById(R.id.category);
		// With an empty program type the category line is hidden; otherwise type and category are
		// joined with a space.
		if (programs.get(position).getProgramType().isEmpty()) {		
			categoryTextView.setVisibility(View.GONE);
		}else{
			categoryTextView.setText(programs.get(position).getProgramType()+" "+programs.get(position).getCategory());
			categoryTextView.setVisibility(View.VISIBLE);
		}
		TextView numberTextView = rowView.findViewById(R.id.channel_number);
		if (!RemoteConfigHelper.isLcnEnabled()) {		
			numberTextView.setVisibility(View.GONE);
		}else{
			// The channel c may be null when the repository has no entry for the id, and it is
			// passed to the formatter as is.
			numberTextView.setText(ChannelNumberFormat.formatChannelNumber(c));
		}
		updateProgressBar(rowView,position);
		return rowView;
	}
}
