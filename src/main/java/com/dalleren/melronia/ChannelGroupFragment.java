/*
 * Shows one channel group as a swipeable set of pages with an ad banner underneath. newInstance
 * stores the group name in the arguments, onCreate reads it back, and onActivityCreated builds the
 * pager adapter with it, moves to the matching page and starts a fresh banner. The banner is
 * paused, resumed and destroyed with the fragment's lifecycle, and the adapter is released
 * whenever the view is destroyed. The host activity must implement ChannelGroupListener, or
 * attaching throws.
 */
package com.dalleren.melronia;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.biz.ChannelRepository;

import app.common.CategoryPagerAdapter;

import java.util.ArrayList;

public class ChannelGroupFragment extends Fragment {

	/**
	 * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
	 * attached.
	 */
	private ChannelGroupListener listener;

	ViewPager viewPager;

	CategoryPagerAdapter pagerAdapter;

	AdManager adManager;
	private String TAG = ChannelGroupFragment.class.getSimpleName();

	private String groupName;

	public ChannelGroupFragment() {
	}

	/**
	 * The "gruppoCanali" key here must match the key onCreate reads, or groupName stays null.
	 */
	public static ChannelGroupFragment newInstance(String gruppoCanali) {
		ChannelGroupFragment fragment = new ChannelGroupFragment();
		Bundle args = new Bundle();
		args.putString("gruppoCanali", gruppoCanali);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// groupName is null if the fragment was created without arguments. The pages are this
		// fragment's children, so they go when the section is left.
		this.pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), getActivity(), this.groupName);
		this.viewPager = this.getView().findViewById(R.id.pager);
		this.viewPager.setAdapter(this.pagerAdapter);


		ChannelRepository cr = ChannelRepository.getInstance(getActivity());
		ArrayList<String> groups = cr.getGroups();
		// With no group list the pager is left on its first page.
		if (groups != null) {
			// The pager page index is taken to be the group's position in the repository list. For
			// example, groups [A, B, C] with groupName "B" give i = 1, so page 1 is selected if
			// the adapter has at least 2 pages.
			int i = 0;
			// Seleziona la pagina che ha lo stesso nome del gruppo di canali
			for (String group : groups) {
				// A null groupName never matches, so no page is selected.
				if (group.equals(this.groupName)) {
					if (i < this.pagerAdapter.getCount()) {
						this.viewPager.setCurrentItem(i);
						break;
					}
					break;
				}
				i++;
			}
		}
		
		// A view made again drops the old view's banners first.
		if (this.adManager != null) {
			this.adManager.destroyBanners();
		}
		this.adManager = new AdManager();
		// "canali" names the banner placement passed to AdManager.
		this.adManager.showBanner(getActivity(), this.getView().findViewById(R.id.adView),"canali");
		

		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast is the only check that the host implements the listener interface, and it
			// fails at attach time instead of later.
			this.listener = (ChannelGroupListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (this.getArguments() != null) {

			this.groupName = this.getArguments().getString("gruppoCanali");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_gruppo_canali, container, false);
	}

	@Override
	public void onDestroy() {
		// The banners are destroyed before super.onDestroy while the manager still holds them.
		if(this.adManager!=null){
			this.adManager.destroyBanners();
		}
		super.onDestroy();
	}
	
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(this.pagerAdapter!=null){
			// The adapter is rebuilt in onActivityCreated, so releasing it here pairs each adapter
			// with one view.
			this.pagerAdapter.release();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onPause() {
		if(this.adManager!=null){
			this.adManager.pauseBanners();
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(this.adManager!=null){
			this.adManager.resumeBanners();
		}
		
		// Logged on every resume, so returning to this screen counts again.
		AnalyticsTracker.logMenu("elenco_canali", "Elenco Canali");
	}
	
	
	/**
	 * Has no methods; its only use is the type check in onAttach.
	 */
	public interface ChannelGroupListener {
	}

}
