/*
 * Binds the list of programs that have notifications to RecyclerView rows. Each row shows the
 * channel (as a logo or a colored name, per remote config), the title, the day name, the start and
 * end times, an optional channel number and genre, and a progress bar for how far the program has
 * run. Channel details come from the shared ChannelRepository by channel id. bindItem fills the
 * text fields and then calls bindProgress for the bar, resetting the channel color and name first
 * because holders are recycled.
 */
package app.common;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ChannelNumberFormat;
import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.biz.ProgrammaTimeUtils;
import com.dalleren.melronia.biz.RemoteConfigHelper;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppConfig;
import model.ProgramList;
import model.ProgrammeProgress;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationsAdapter extends
		RecyclerView.Adapter {

	private String TAG = ProgramListAdapter2.class.getSimpleName();
	/**
	 * The list is held as given; getItemCount and every bind read this same list.
	 */
	private ProgramList programs;
	ChannelRepository repository;
	private ChannelLogoLoader logoLoader;

	// Constructor
	public NotificationsAdapter(ProgramList programs) {
		this.programs = programs;

		// Load shared preferences for last used value
		SharedPreferences mPrefs;
		mPrefs = PreferenceManager
				.getDefaultSharedPreferences( AppController.getAppContext());
		boolean nightmode = mPrefs.getBoolean("pref_key_night_mode",
				AppConfig.nightModeDefault);
		logoLoader = new ChannelLogoLoader(AppController.getAppContext(), nightmode);

		// The repository is a shared instance, fetched once here and used for every lookup by
		// channel id.
		repository = ChannelRepository.getInstance(AppController.getAppContext());
	}

	/**
	 * Caches a row's views once per inflated row so that binding does not look them up again.
	 */
	public class ProgramViewHolder extends RecyclerView.ViewHolder {
		public ImageView logo;
		public TextView channelName;
		public TextView title;
		public TextView genre;
		public TextView date;
		public TextView startTime;
		public TextView endTime;
		public TextView channelDetail;
		public ProgressBar progressBar;


		public ProgramViewHolder(View view) {
			super(view);

			this.logo = (ImageView) view.findViewById(R.id.logo);
			this.channelName = (TextView) view.findViewById(R.id.channelName);
			this.title = (TextView) view.findViewById( R.id.title );
			this.genre = (TextView) view.findViewById( R.id.genre );
			this.date = (TextView) view.findViewById( R.id.date );
			this.startTime = (TextView) view.findViewById( R.id.startTime );
			this.endTime = (TextView) view.findViewById( R.id.endTime );
			this.channelDetail = (TextView) view.findViewById( R.id.channelDetail );
			this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		}
	}


	/**
	 * getChannelId() is used both to look up the channel and to load the logo.
	 */
	public void bindItem(ProgramViewHolder holder, final int position) {

		ProgrammaTV program = programs.get(position);

        // The color is reset to the default grey first, since a recycled holder may still carry
        // the previous channel's color.
        holder.channelName.setTextColor( Color.parseColor( "#ff8b8680"));

        Canale canale = repository.getById( program.getChannelId());

        if ( canale != null) {
            holder.logo.setContentDescription(canale.getName());

            holder.channelName.setText( canale.getName());
            if ( !canale.getColor().isEmpty() ) {
                holder.channelName.setTextColor( Color.parseColor( "#" + canale.getColor() ) );
            }
        } else {
            // Clearing these fields keeps a recycled row from showing the previous program's
            // channel when the lookup finds nothing.
            holder.logo.setContentDescription(null);
            holder.channelName.setText("");
        }

		if ( RemoteConfigHelper.isLogoEnabled() ) {
			// carica il logo del canale
			logoLoader.showIcon( holder.logo, program.getChannelId() );
			holder.logo.setVisibility(View.VISIBLE);
			holder.channelName.setVisibility(View.GONE);
		} else {
			holder.logo.setVisibility(View.GONE);
			// Without logos the name is shown at 15sp instead; with logos the name is hidden and
			// the logo stands in for it.
			holder.channelName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			holder.channelName.setVisibility(View.VISIBLE);
		}


		// set value into text view
		holder.title.setText(program.getTitle());

        // This stays empty if the date does not parse as yyyy-MM-dd, which leaves the date field
        // blank.
        String dayNameIta="";
        DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd");
        try {
            Date data = formatter.parse( program.getDate() );
            dayNameIta = ProgrammaTimeUtils.formatDayName( data );
        } catch (ParseException e) {
        }
        holder.date.setText(dayNameIta);


		// Start and end times are formatted through GuideUtils with the application context, not a
		// view's context.
		holder.startTime.setText(GuideUtils.formatTime( program.getStartTime(), AppController.getAppContext()));

		holder.endTime.setText(GuideUtils.formatTime( program.getEndTime(), AppController.getAppContext()));

		if ( !RemoteConfigHelper.isLcnEnabled()){
			holder.channelDetail.setVisibility(View.GONE);
		} else {
			// getById may return null here as well; the result goes to formatChannelNumber
			// unchecked.
			String channelNumber = ChannelNumberFormat.formatChannelNumber(  repository.getById( program.getChannelId()));
			holder.channelDetail.setText(channelNumber);
		}

		// getProgramType() must not be null.
		if (program.getProgramType().isEmpty()) {

			holder.genre.setVisibility(View.GONE);
		} else {

			// Type and category are joined with a space; for example, "Film" and "Drama" give
			// "Film Drama".
			holder.genre.setText( program.getProgramType() + " " + program.getCategory());
			holder.genre.setVisibility(View.VISIBLE);
		}

		bindProgress( holder, position);

	}

	// Create new views (invoked by the layout manager)
	@Override
	public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// create a new view
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row3, parent, false);

		// The row is inflated with attachToRoot false because RecyclerView attaches it itself.
		return new ProgramViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return programs.size();
	}



	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The cast holds because onCreateViewHolder only creates ProgramViewHolder instances.
		bindItem( (ProgramViewHolder) holder, position);


	}

	private void bindProgress(final ProgramViewHolder holder, final int position) {

		DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
		Calendar quando = Calendar.getInstance();

		try {
			// calcola l'avanzamento del programma rispetto all'ora attuale

			Date dataInizio = formatter.parse(((ProgrammaTV) programs.get(position)).getDate() + " " + ((ProgrammaTV) programs.get(position)).getStartTime());
			// The end date comes from getEndDate(), as in ProgramListAdapter; if it does not
			// parse, the bar is hidden.
			Date dataFine = formatter.parse(((ProgrammaTV) programs.get(position)).getEndDate() + " " + ((ProgrammaTV) programs.get(position)).getEndTime());

			// Formatting and parsing again drops seconds and milliseconds, so the current time is
			// compared at minute precision like the start and end; 20:47:33 becomes 20:47.
			Date adesso = formatter.parse(formatter.format(quando.getTime()));

			ProgrammeProgress progress = ProgrammaTimeUtils.computeProgress( dataInizio, dataFine, adesso);

			if (progress != null ) {
				// Zeroing max and progress first clears the values a recycled holder held before
				// the new total and elapsed values are applied.
				holder.progressBar.setMax(0);
				holder.progressBar.setProgress(0);
				holder.progressBar.setMax(progress.getTotal());
				holder.progressBar.setProgress(progress.getElapsed());
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setMax(0);
				holder.progressBar.setProgress(0);
				holder.progressBar.setVisibility(View.GONE);
			}


		} catch (ParseException e) {
			// A start or end that does not parse hides the bar; the message is logged only in
			// debug builds.
			holder.progressBar.setVisibility(View.GONE);
			if (AppConfig.debug) {
				Log.d(TAG, e.getMessage());
			}
		}
	}

}
