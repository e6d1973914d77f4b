/*
 * Supplies the two schedule pages for one channel group: position 0 is "on air" and position 1 is
 * "up next". Each getItem call builds a fresh ProgramListFragment whose arguments carry the page
 * index and the group. FragmentStatePagerAdapter recreates those pages from saved state after they
 * are dropped. Tab titles come from string resources read through the application context.
 */
package app.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;

import androidx.legacy.app.FragmentStatePagerAdapter;

public class ProgramPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private int pageCount;
	private Context appContext;
	private String channelGroup;

    public ProgramPagerAdapter(FragmentManager fm, String channelGroup) {
        super(fm);
        fragmentManager = fm;
        // Fixed at two, matching the two page indexes ProgramListFragment knows how to load.
        pageCount = 2;
        this.channelGroup=channelGroup;
        appContext=AppController.getInstance().getApplicationContext();
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new ProgramListFragment();
        Bundle args = new Bundle();
        // The key and meaning of "indicePagina" must match what ProgramListFragment reads; 0 and 1
        // choose the on-air and upcoming loads.
        args.putInt("indicePagina",position);
        args.putString("gruppoCanali",channelGroup);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public int getCount() {
        return pageCount;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        switch(position){
            case 0 : return appContext.getString(R.string.menu_inonda);
            case 1 : return appContext.getString(R.string.menu_aseguire);
        }
        // Positions other than 0 and 1 get an empty title.
        return "";
    }

}
