/*
 * Starts loading today's programmes in the constructor and rebuilds its rows each time the loader
 * calls onLoaded. The rows are ChannelRepository's channels for the group. Each loaded programme
 * goes into the row of its channel id once its date and time strings are parsed to milliseconds.
 * The EPGData getters read these lists, which stay empty until a load succeeds, and the view is
 * handed the data only after they are filled.
 */
package epgimpl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ProgrammiRestBiz;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ProgrammaTV;
import com.dalleren.melronia.entities.ProgrammaTVTimeline;
import com.dalleren.melronia.epg.EPG;

import epgapi.EPGData;
import epgmodel.EPGChannel;
import epgmodel.EPGEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a channel group's programmes for today from the guide server and fills the EPG grid with
 * them: one row per channel of the group, in the repository's order, under the given day label.
 */
public class EPGDataImpl implements EPGData, ProgrammiRestBiz.OnLoadListener {

	private final Context context;
	private final EPG epg;
	private final String group;
	private final String dayLabel;
	private final ProgrammiRestBiz loader;
	private final List<EPGChannel> channels = new ArrayList<>();
	private final List<List<EPGEvent>> events = new ArrayList<>();

	public EPGDataImpl(Context context, EPG epg, String group, String dayLabel) {
		this.context = context;
		this.epg = epg;
		this.group = group;
		this.dayLabel = dayLabel;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The four hide preferences, each false when unset, are read once here, so later changes
		// only affect a new instance.
		loader = new ProgrammiRestBiz(context,
				preferences.getBoolean("pref_key_hide_mediasetpremium", false),
				preferences.getBoolean("pref_key_hide_sky", false),
				preferences.getBoolean("pref_key_hide_primafila", false),
				preferences.getBoolean("pref_key_hide_rsi", false));
		// The listener is set before loadProgrammi, so a result reported during that call still
		// reaches onLoaded.
		loader.setListener(this);
		// Today is formatted once, in the default time zone, so an instance kept past midnight
		// still shows the earlier day.
		loader.loadProgrammi(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 4, group);
	}

	@Override
	public void onLoaded() {
		// On a load error the previous rows are kept and the view is not updated.
		if (loader.getError() != null) {
			return;
		}
		channels.clear();
		events.clear();
		// Maps channel id to row index; a channel id that repeats keeps its later row.
		Map<Integer, Integer> rows = new HashMap<>();
		for (Canale canale : ChannelRepository.getInstance(context).getChannelsByGroup(group)) {
			rows.put(canale.getId(), channels.size());
			channels.add(new EPGChannel(canale));
			events.add(new ArrayList<EPGEvent>());
		}
		// Start and end as the loaders store them: date + start time, end date + end time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Programmes are appended in the order the loader's per-group store returns them.
		for (ProgrammaTV p : ProgrammiRestBiz.getProgrammiByTab(group)) {
			Integer row = rows.get(p.getChannelId());
			if (row == null) {
				continue;
			}
			try {
				long start = format.parse(p.getDate() + " " + p.getStartTime()).getTime();
				// A separate end date lets a programme that runs past midnight end on the next
				// day.
				long end = format.parse(p.getEndDate() + " " + p.getEndTime()).getTime();
				events.get(row).add(new EPGEvent(new ProgrammaTVTimeline(p.getChannelId(), start, end,
						p.getTitle(), p.getChannelId(), p.getDescription(), p.getCategory())));
			} catch (ParseException e) {
				// a programme without a readable time has no place on the grid
			}
		}
		// setEPGData reads all the lists right away to set the grid's time window and scroll.
		epg.setEPGData(this);
	}

	@Override
	public String getDayLabel() {
		return dayLabel;
	}

	@Override
	public int getChannelCount() {
		return channels.size();
	}

	@Override
	public EPGChannel getChannel(int position) {
		return channels.get(position);
	}

	@Override
	public List<EPGEvent> getEvents(int channelPosition) {
		return events.get(channelPosition);
	}
}
