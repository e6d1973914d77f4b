/*
 * Shows one page of the schedule for a channel group: page index 0 loads programs on air now,
 * index 1 loads those coming next, and other values load nothing. onCreateView reads the page
 * index and group from the arguments and starts a load with the current date and minute.
 * ScheduleLoader then calls onScheduleLoaded, which shows either an error line with a retry button
 * or the filtered list. The first visible row is written to the shared RequestManager while
 * scrolling. It is read back when the page becomes visible, so the pages of the pager share one
 * scroll position.
 */
package app.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.ScheduleLoader;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Acts as the loader's listener, so onScheduleLoaded runs once for each load started here or by
 * the retry button.
 */
public class ProgramListFragment extends Fragment implements ScheduleLoader.ScheduleLoadListener  {
	private ScheduleLoader programBiz;
	private ListView listView;
	private TextView emptyText;
	private Button refreshButton;
	private int pageIndex;
	LayoutInflater inflater;
	ViewGroup container;
	private String channelGroup;

	
	public ProgramListFragment(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater=inflater;
		this.container=container;
		View rootView = inflater.inflate(R.layout.programmalista, container, false);
		Bundle args = getArguments();
		// getArguments must be non-null here; ProgramPagerAdapter always sets both "indicePagina"
		// and "gruppoCanali".
		pageIndex = args.getInt("indicePagina");
		channelGroup = args.getString("gruppoCanali");
		listView = rootView.findViewById(R.id.listview);
        emptyText = rootView.findViewById(R.id.empty);
		emptyText.setVisibility(View.GONE);

        refreshButton = rootView.findViewById(R.id.refreshButton);
		refreshButton.setVisibility(View.GONE);
	    refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	// The retry repeats the load for the current moment, not for the time of the first
            	// load.
            	Calendar cal = Calendar.getInstance();
        		SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        		String giorno = dateFormatDate.format(cal.getTime());
        		// Seconds are written as a literal 00, so a load at 20:47:13 asks for "20:47:00".
        		SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:00");        		
        		String orario = dateFormatTime.format(cal.getTime());
        		
            	switch(pageIndex ) {
        		case 0:
    				programBiz.loadOnAir(giorno, orario, channelGroup);
        			break;
        		case 1:
        			programBiz.loadUpcoming(giorno, orario, channelGroup);
        			break;
        		default:
        			break;
            	}
            	// Disabled until onScheduleLoaded re-enables it, so one retry is in flight at a
            	// time.
            	refreshButton.setEnabled(false);
            }
        });
	    

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		boolean hideSky = preferences.getBoolean("pref_key_hide_sky",false);
        boolean hideMediaset = preferences.getBoolean("pref_key_hide_mediasetpremium",false);
        boolean hidePrimaFila = preferences.getBoolean("pref_key_hide_primafila",false);
        boolean hideRSI = preferences.getBoolean("pref_key_hide_rsi",false);
        // The four hide flags come from preferences; the default false keeps every provider
        // visible.
        programBiz = new ScheduleLoader(getActivity(),hideMediaset,hideSky,hidePrimaFila,hideRSI); 
		programBiz.setListener(this);

	    
        Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
		String giorno = dateFormatDate.format(cal.getTime());
		SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:00");        		
		String orario = dateFormatTime.format(cal.getTime());

        switch(pageIndex ) {
		case 0:
			programBiz.loadOnAir(giorno, orario, channelGroup);
			break;
		case 1:
			programBiz.loadUpcoming(giorno, orario, channelGroup);
			break;
		default:
			break;
		}
		return rootView;
	}
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the loader dismiss its progress indicator when this page's view goes away.
        if(programBiz!=null) programBiz.dismissProgress();
    }
    
	@Override
	public void onScheduleLoaded() {
		refreshButton.setEnabled(true);
		// An error shows the empty text and the retry button and leaves the list adapter
		// untouched.
		if (programBiz.getError() != null) {
			emptyText.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);			
		}else{
			emptyText.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);			

			Activity activity= getActivity();
			// A load can finish after the fragment is detached; then getActivity is null and the
			// list is not built.
			if (activity==null) return;
            // The static filter takes only the channel group, so the rows come from the loader's
            // class-level data rather than from this instance.
            final ListaProgrammiTV filtered = ScheduleLoader.filterPrograms(channelGroup);
            ProgramListAdapter2 adapter = new ProgramListAdapter2(activity, filtered);
            listView.setAdapter(adapter);
            
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	// The detail screen gets the tapped position and the same filtered list, so
	            	// the position indexes the list it opens with.
	            	ProgrammaDettaglioActivity2.Companion.start(ProgramListFragment.this.getActivity(), position, "titolo",filtered);
	           }
	        });
            listView.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
	        		// Runs on every scroll callback and overwrites the single shared position.
	        		RequestManager.getInstance(AppController.getAppContext()).setScrollPosition(firstVisibleItem);
				}
            	
            });
		}
	}
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
		// Applies the shared position when visibility changes; before onCreateView, listView is
		// null and nothing happens.
		int pos = RequestManager.getInstance(AppController.getAppContext()).getScrollPosition();
		if (listView!=null){
			try{
				listView.setSelection(pos);
			}catch(Exception e){}
		}
    }

}
