/*
 * Supplies the pages of a programme pager, building one ProgrammaDetailFragment per list position
 * with that programme passed as its "programmaTV" argument. Page titles are each programme's start
 * time, formatted with the stored context. saveState discards the base class's saved fragment
 * states.
 */
package app.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.dalleren.melronia.biz.GuideUtils;
import com.dalleren.melronia.entities.ProgrammaTV;

import model.DayList;
import androidx.legacy.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ProgrammaPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList programmes;
    private int index;
    private Context context;
    private DayList stateCache = new DayList();

    public ProgrammaPagerAdapter(FragmentManager fm, ArrayList progr, int index, Context context) {
        super(fm);
        this.programmes = progr;
        this.index=index;
        this.context=context;
    }

    @Override
    public Fragment getItem(int position) {
        ProgrammaDetailFragment fragment = new ProgrammaDetailFragment();
        Bundle args=new Bundle();
        // The raw list is cast element by element, so it must hold ProgrammaTV objects;
        // getPageTitle makes the same cast.
        args.putParcelable("programmaTV",(Parcelable)programmes.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return programmes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return GuideUtils.formatTime(((ProgrammaTV)programmes.get(position)).getStartTime(),context);
    }



    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();
        if (bundle != null) {
            // With the states array null, a restored pager has no saved fragment state to apply,
            // so each page is rebuilt from its arguments through getItem.
            bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
        }
        return bundle;
    }

}
