package app.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AdManager;

/**
 * Shows one channel's schedule as a pager with one page per day, plus an ad banner that follows
 * the fragment's lifecycle.
 */
public class ChannelScheduleFragment extends Fragment {

    private int channelId;
    DayPagerAdapter pagerAdapter;
    ViewPager viewPager;
    AdManager bannerBiz;



    public static ChannelScheduleFragment newInstance(int channelId) {

        ChannelScheduleFragment fragment = new ChannelScheduleFragment();
        Bundle args = new Bundle();
        // The key "idCanale" must match the one read back in onCreate.
        args.putInt("idCanale", channelId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // crea il pager adapter per il canale
        // (its day pages are this fragment's children, so they are restored with it)

        pagerAdapter = new DayPagerAdapter(getChildFragmentManager(), channelId);

        // aggancia il pager adapter al viewPager

        viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
        // getView() is only non-null here because onCreateView has already run; channelId was set
        // earlier in onCreate.
        viewPager.setAdapter(pagerAdapter);

        // A view made again (back stack) gets a new banner; the old view's banners go first.
        if (bannerBiz != null) {
            bannerBiz.destroyBanners();
        }
        bannerBiz = new AdManager();
        bannerBiz.showBanner(getActivity(), (LinearLayout)getView().findViewById(R.id.bannerContainer), "canalepalinsesto");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments channelId stays 0 and the pager is built for channel 0.
        if (getArguments() != null) {
            channelId = getArguments().getInt("idCanale");
         }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_channel_program_parent, container, false);

    }

    @Override
    public void onDestroy() {

        // bannerBiz is created only in onActivityCreated, so it can still be null if the fragment
        // is destroyed before that.
        if (bannerBiz != null) {
            bannerBiz.destroyBanners();
        }

        super.onDestroy();

    }

    @Override
    public void onPause() {

        if (bannerBiz != null) {
            // Banners are paused before super.onPause and resumed after super.onResume.
            bannerBiz.pauseBanners();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (bannerBiz != null) {
            bannerBiz.resumeBanners();
        }
    }
    

}
