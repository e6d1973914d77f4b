/*
 * Hosts the "on air / up next" section for one channel group: a banner strip above a two-page
 * ViewPager of program lists. newInstance stores the group in the arguments, onCreate reads it
 * back and resets the shared list scroll position, and onActivityCreated builds the banner and the
 * pager. The AdManager made in onActivityCreated is paused, resumed and destroyed with the
 * fragment; each call checks for null because those callbacks can run before it exists.
 */
package app.common;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AnalyticsTracker;

import logging.AppLogger;

public class InOndaFragment extends Fragment {
	private String channelGroup;
    ProgramPagerAdapter pagerAdapter;
    ViewPager viewPager;
    
	AdManager bannerBiz;

	/**
	 * Creates the fragment with the group stored under "gruppoCanali", the same key onCreate
	 * reads, so the value survives the fragment being recreated.
	 */
	public static InOndaFragment newInstance(String channelGroup) {
		InOndaFragment fragment = new InOndaFragment();
		Bundle args = new Bundle();
		args.putString("gruppoCanali",channelGroup);
		fragment.setArguments(args);
		return fragment;
	}
	public InOndaFragment(){    	
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Records the section visit with the analytics tracker every time the fragment's activity
        // is created.
        AnalyticsTracker.logMenu("inonda_aseguire", "In Onda / A Seguire");
		bannerBiz = new AdManager();
		// The banner goes into the layoutbanner container of the inonda layout, under the "inonda"
		// placement name.
		bannerBiz.showBanner(getActivity(),(LinearLayout)getView().findViewById(R.id.layoutbanner),"inonda");
		// The pager reads channelGroup, which onCreate has already filled from the arguments. Its
		// pages are this fragment's children, so they go when the section is left.
		pagerAdapter = new ProgramPagerAdapter(getChildFragmentManager(),channelGroup);
		viewPager = (ViewPager)getView().findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			channelGroup = getArguments().getString("gruppoCanali");
			
		}
        // Both list pages save and restore one shared scroll position, so it starts at the top
        // each time the section is created.
        RequestManager.getInstance(AppController.getAppContext()).setScrollPosition(0);
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.inonda, container, false);
	}
    @Override
    public void onDestroy() {
    	if (bannerBiz != null) bannerBiz.destroyBanners();
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    }
    @Override
    public void onPause() {
        AppLogger.debug("bannerBiz onPause");
    	// Pauses the banners before the superclass pause, and onResume resumes them only after the
    	// superclass resume.
    	if (bannerBiz != null) bannerBiz.pauseBanners();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug("bannerBiz onResume");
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
