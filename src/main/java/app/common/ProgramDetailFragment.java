/*
 * Shows one program in a swipeable pager of program details, with a banner on top and the action
 * bar showing the channel logo and the day name of the program on screen. The program list and
 * start position are kept in static fields, so newInstance sets them for every instance of this
 * class. onCreate can overwrite them from arguments. onCreate must run before onActivityCreated,
 * because it creates the AdManager that onActivityCreated calls without a null check.
 */
package app.common;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.ChannelLogoLoader;
import com.dalleren.melronia.biz.ProgrammaTimeUtils;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import config.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ProgramDetailFragment extends Fragment {

	/**
	 * Static, so the list set by the latest newInstance or onCreate is the one any instance of
	 * this fragment shows.
	 */
	private static ArrayList programs; 
	private static int position;
	AdManager bannerBiz;
    ProgrammaPagerAdapter pagerAdapter;
    ViewPager viewPager;

	public static ProgramDetailFragment newInstance(ListaProgrammiTV programmi, int position) {
		ProgramDetailFragment fragment = new ProgramDetailFragment();
		programs = programmi;
		ProgramDetailFragment.position = position;
		return fragment;
	}
	public ProgramDetailFragment(){    	
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no program list nothing is built: no banner, no pager, and the action bar is left
        // unchanged.
        if (programs == null) return;
        bannerBiz.showBanner(getActivity(), (LinearLayout) getView().findViewById(R.id.layoutbanner), "programmadettaglio");
        // The pager uses getFragmentManager rather than the child manager, so its page fragments
        // belong to the hosting activity's manager.
        pagerAdapter = new ProgrammaPagerAdapter(getFragmentManager(), programs, position,getActivity());
        viewPager = (ViewPager) getView().findViewById(R.id.pager);

        viewPager.setAdapter(pagerAdapter);

        // Opens on the tapped program; the static position field keeps this starting value even
        // after the user swipes.
        viewPager.setCurrentItem(position);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		boolean isNightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_key_night_mode",AppConfig.nightModeDefault);
		ChannelLogoLoader imageLoader = new ChannelLogoLoader(getActivity(), isNightMode);
		// The icon is the program's channel logo, scaled to 50 before it is set on the action bar.
		actionBar.setIcon(ChannelLogoLoader.scaleDrawable(getActivity(), imageLoader.getChannelIcon(((ProgrammaTV) programs.get(position)).getChannelId()),50));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try{
			// The date is parsed as yyyy-MM-dd and turned into a day name. The leading space pads
			// the title from the icon, and a date that fails to parse leaves the previous title.
			actionBar.setTitle(" "+ProgrammaTimeUtils.formatDayName(format.parse(((ProgrammaTV) programs.get(position)).getDate())));
        }catch (ParseException e){};

        //call when the swipe is completed
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Called when the scroll state changes: 
				// SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
		        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				boolean isNightMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_key_night_mode",AppConfig.nightModeDefault);
		        ChannelLogoLoader imageLoader = new ChannelLogoLoader(getActivity(), isNightMode);
		        try{
			        // Any failure while loading or scaling the logo keeps the previous icon
			        // instead of stopping the title update below.
			        actionBar.setIcon(ChannelLogoLoader.scaleDrawable(getActivity(), imageLoader.getChannelIcon(((ProgrammaTV) programs.get(position)).getChannelId()),50));
			    }catch(Exception e){
				}
		        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		        try{
		        	actionBar.setTitle(" "+ProgrammaTimeUtils.formatDayName(format.parse(((ProgrammaTV) programs.get(position)).getDate())));
		        }catch (Exception e){};
			}
		});
		
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bannerBiz = new AdManager();
		if (getArguments() != null) {
			// Arguments, when present, replace what newInstance stored: "position" and a list
			// under "listaProgrammi".
			position = getArguments().getInt("position");
			programs = (ArrayList) getArguments().getParcelable("listaProgrammi");
		}		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.programmadettaglio, container, false);
	}
    @Override
    public void onDestroy() {
    	if (bannerBiz != null) bannerBiz.destroyBanners();
        super.onDestroy();
    }
    @Override
    public void onPause() {
    	if (bannerBiz != null) bannerBiz.pauseBanners();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    	if (bannerBiz != null) bannerBiz.resumeBanners();
    }
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

}
