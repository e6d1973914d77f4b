package app.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.dalleren.melronia.AppController;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import config.AppConfig;

import model.DayEntry;
import model.DayList;

/**
 * Generatore delle schede dei giorni della programmazione TV.
 * <p>
 * Per il funzionamento dell'adapter utilizzo un solo tipo di fragment, {@link DayChannelsFragment},
 * istanziato in modo appropriato in relazione ai giorni calcolati.
 *
 * @see DayChannelsFragment
 */
public class DayPagerAdapter2 extends FragmentStatePagerAdapter {
    private int pageCount;
    private String channelGroup;
    private DayList dayItems = new DayList();
    private String type;

    public DayPagerAdapter2(FragmentManager fm, String type,  String channelGroup) {
        super(fm);
        this.type = type;
        this.channelGroup = channelGroup;
        // Page count and days are fixed at construction. With daysCount 7, pages cover today and
        // the six following days.
        pageCount = AppConfig.daysCount;
        buildDays(pageCount);
    }

    /**
     * Costruisco i titoli dei giorni.
     *
     * @param pages numero di pagine da costruire
     */
    private void buildDays(int pages) {
        String[] daysOfWeek = AppController.getAppContext().getResources().getStringArray(com.dalleren.melronia.R.array.notification_list_weekdays);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // isoFormat gives the yyyy-MM-dd value passed to fragments. labelFormat gives only the
        // dd/MM label.
        DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat labelFormat = new SimpleDateFormat("dd/MM"); // solamente per il label
        for (int i = 0; i < pages; i++) {
            String date = isoFormat.format(calendar.getTime());
            String day = labelFormat.format(calendar.getTime());
            DayEntry dayEntry = new DayEntry();
            dayEntry.setDate(date);
            // Pages 0 and 1 get the today and tomorrow strings instead of weekday and date.
            switch (i) {
                case 0:
                    dayEntry.setTitle(AppController.getAppContext().getString(com.dalleren.melronia.R.string.today));
                    break;
                case 1:
                    dayEntry.setTitle(AppController.getAppContext().getString(com.dalleren.melronia.R.string.tomorrow));
                    break;
                default:
                    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the array must start at Sunday and
                    // hold seven names.
                    dayEntry.setTitle((daysOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1])
                            + " " + day);
            }
            dayItems.add(dayEntry);
            // The calendar moves one day per page, so page i is today plus i days.
            calendar.add(Calendar.DATE, 1);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // passo il gruppo di canali come ulteriore parametro
            DayChannelsFragment fragment = new DayChannelsFragment();
            // A new fragment is built on every call. These keys must match those read in
            // DayChannelsFragment.onCreateView.
            Bundle args = new Bundle();
            args.putString("tipo", type);
            args.putString("data", dayItems.get(position).getDate());
            args.putString("dataTitolo", dayItems.get(position).getTitle());
            args.putString("gruppoCanali", channelGroup);
            fragment.setArguments(args);
            return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dayItems.get(position).getTitle();
    }
}
