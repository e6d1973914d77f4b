package app.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.entities.ListaProgrammiTV;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * List adapter for one day's programs; it highlights the row whose time range contains the current
 * minute.
 */
public class ProgramListAdapter extends BaseAdapter {

	private String TAG = ProgramListAdapter.class.getSimpleName();
	private ListaProgrammiTV programs;
	private Context context;

	// Constructor
	public ProgramListAdapter(Context context, ListaProgrammiTV programs) {
		this.context = context;
		this.programs = programs;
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
		return programs.get(position).getId();
	}

    // evidenzia la riga del programma in onda
    private void highlightCurrent(View v, int position) {

        // Times are compared at minute precision, to match the "yyyy-MM-dd HH:mm" program times.
        Calendar quando = Calendar.getInstance();

        DateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");


        try {
            Date dataInizio = formatter.parse(programs.get(position).getDate() + " " + programs.get(position).getStartTime());
            // The end date is built from getEndDate() rather than getDate(); its value has to
            // parse as "yyyy-MM-dd" or the row is not highlighted.
            Date dataFine = formatter.parse(programs.get(position).getEndDate() + " " + programs.get(position).getEndTime());
            // Formatting and re-parsing now drops seconds, so adesso can equal the start or end
            // minute exactly.
            Date adesso = formatter.parse(formatter.format(quando.getTime()));

            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.relativeLayoutListItem);

            // The range is inclusive at both ends, e.g. a 20:00–21:00 program is highlighted at
            // 20:00 and at 21:00.
            if ((adesso.after(dataInizio) && adesso.before(dataFine)) || adesso.equals(dataInizio) || adesso.equals(dataFine)) {
                relativeLayout.setBackgroundColor(Color.parseColor("#33b5e5"));
                ((TextView) v.findViewById(R.id.startTime)).setTextColor(Color.WHITE);
                ((TextView) v.findViewById(R.id.title)).setTextColor(Color.WHITE);
                ((TextView) v.findViewById(R.id.genre)).setTextColor(Color.WHITE);
                relativeLayout.setElevation(5);
            } else {
                relativeLayout.setElevation(0);
            }
        } catch (ParseException e) {

        }

    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// create a new view of my layout and inflate it in the row
		// A new row is inflated on every call and convertView is ignored, so no highlight colors
		// carry over from a recycled row.
		convertView = inflater.inflate(R.layout.row, null);

		TextView startTime = (TextView) convertView.findViewById(R.id.startTime);
		startTime.setText(GuideUtils.formatTime( programs.get(position).getStartTime(), context));

		// set value into text view
		TextView titolo = (TextView) convertView.findViewById(R.id.title);
		titolo.setText(programs.get(position).getTitle());

        TextView genre = (TextView) convertView.findViewById(R.id.genre);

        // getProgramType() must not be null, because isEmpty() is called on it.
        if (programs.get(position).getProgramType().isEmpty()) {

            genre.setVisibility(View.GONE);
        } else {

        	genre.setText(programs.get(position).getProgramType() + " " + programs.get(position).getCategory());
            genre.setVisibility(View.VISIBLE);
        }

        highlightCurrent(convertView, position);

		return convertView;

			}
	

	

};
