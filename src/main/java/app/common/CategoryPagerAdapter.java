package app.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.entities.ListaCanali;

import androidx.legacy.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter con un fragment per ogni gruppo di canali
 *
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter implements ChannelRepository.OnChannelsChangedListener {

    /**
     * Pager adapter with one tab per channel group; the tabs appear once the repository reports
     * its groups.
     */
    ChannelRepository presenter;
    private String key;
    private ArrayList titles;				// Titles of Tabs
    /**
     * count stays 0 until onChannelsChanged runs, so no tabs are shown before then and titles, still
     * null, is never read.
     */
    private int count=0;					// No of Tabs

    public CategoryPagerAdapter(FragmentManager fm, Context context, String keyList) {
        super(fm);
        this.key = keyList;

        presenter = ChannelRepository.getInstance(context);
        // The adapter registers as a listener before ensureLoaded(), so the update is received even if
        // loading finishes right away.
        presenter.setListener(this);
        presenter.ensureLoaded();

    }

    @Override

    public Fragment getItem(int num) {

        String group = (String) titles.get(num);

        ListaCanali channels = presenter.getChannelsByGroup(group);

        // passa i canali di un singolo gruppo in formato Parcelable

        Fragment fragment = new ChannelGroupFragment();

        Bundle args = new Bundle();
        args.putParcelable( "object", channels);
        fragment.setArguments(args);

        return fragment;

    }

    /**
     * The owner must call this; the adapter does not release the repository by itself.
     */
    public void release() {

        if (presenter != null) {
            presenter.reset();
        }

    }


    @Override
    public int getCount() {

        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // This guards against asking for a title at a position that is no longer in the group
        // list.
        if (position >= titles.size()) {
            return "";
        }

        // formatta il nome - iniziale maiuscola

        String nomeOriginale = (String)titles.get(position);
        // An empty group name makes substring(0,1) throw.
        String firstChar = nomeOriginale.substring(0,1).toUpperCase();

        return firstChar + nomeOriginale.substring(1);

    }


    @Override
    public void onChannelsChanged() {

        // aggiorna l'elenco dei gruppi e il numero di tab

        titles = presenter.getGroups();

        // notifyDataSetChanged must come after count is updated, so the pager reads the new tab
        // count.
        count = titles.size();
        this.notifyDataSetChanged();

    }
}
