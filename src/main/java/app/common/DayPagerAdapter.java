/*
 * Provides one schedule page per day for a channel, starting today. The constructor builds the day
 * list once through populateDates, with a date and a title for each page. getItem hands each
 * page's channel, ISO date and title to a new DayProgramFragment under "canale", "data" and
 * "dataTitolo".
 */
package app.common;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;

import config.AppConfig;
import model.DayEntry;
import model.DayList;
import androidx.legacy.app.FragmentStatePagerAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DayPagerAdapter extends FragmentStatePagerAdapter {

    private int count;
    private DayList items = new DayList();
    private int channelId;

    public DayPagerAdapter(FragmentManager fm, int channelId) {
        super(fm);
        this.channelId = channelId;
        // The page count comes from config and is also the number of days generated, so every
        // position passed to getItem and getPageTitle has an entry.
        this.count = AppConfig.daysCount;

        populateDates( count);
    }

    private void populateDates(int count) {

        String[] dayNames = AppController.getAppContext().getResources().getStringArray( R.array.notification_list_weekdays);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        // Both formatters use the default locale and time zone, which are also what
        // Calendar.getInstance uses.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat dateFormat2 = new SimpleDateFormat("dd/MM");

        for (int i=0; i<count; i++){

            String isoDate = dateFormat.format( c.getTime());
            String dataShort = dateFormat2.format( c.getTime());

            DayEntry item = new DayEntry();
            item.setDate(isoDate);
            switch (i){
                case 0:
                    // oggi
                    item.setTitle(AppController.getAppContext().getString( R.string.today));
                    break;

                case 1:
                    // domani
                    item.setTitle(AppController.getAppContext().getString( R.string.tomorrow));
                    break;

                default:
                    // giorno della settimana e data
                    item.setTitle(dayNames[c.get(Calendar.DAY_OF_WEEK)-1] + " " + dataShort);

            }

            items.add(item);
            // Adding one calendar day also rolls the month and year over when needed.
            c.add(Calendar.DATE, 1);

        }
    }

    @Override
    public Fragment getItem(int position) {

        DayProgramFragment fragment = new DayProgramFragment();
        Bundle args = new Bundle();

        // parametri condivisi dai fragment
        args.putInt("canale", channelId);


        args.putString("data", items.get(position).getDate());
        args.putString("dataTitolo", items.get(position).getTitle());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return items.get(position).getTitle();
    }

}
