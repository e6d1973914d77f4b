/*
 * Supplies ViewPager2 with one ProgrammaDettaglioFragment per programme in the list it was given.
 * The page count follows the list's size, and each page receives its programme as a parcelable
 * argument.
 */
package pager;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dalleren.melronia.entities.ListaProgrammiTV;

import app.melronia.detail.ProgrammaDettaglioFragment;

/**
 * Builds one detail page per programme for the ViewPager2 of ProgrammaDettaglioActivity2; the
 * ViewPager2 twin of app.common.ProgrammaPagerAdapter.
 */
public class DettaglioPagerAdapter extends FragmentStateAdapter {

    /**
     * Stored by reference, so changes to this list change what getItemCount reports.
     */
    private ListaProgrammiTV programmes;

    public DettaglioPagerAdapter(FragmentActivity activity, ListaProgrammiTV programmes, int index, Context context) {
        super(activity);
        this.programmes = programmes;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        ProgrammaDettaglioFragment fragment = new ProgrammaDettaglioFragment();
        Bundle args = new Bundle();
        // The page reads its programme back from this key, and position stays within 0..size-1
        // because ViewPager2 asks getItemCount.
        args.putParcelable("programmaTV", programmes.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return programmes.size();
    }
}
