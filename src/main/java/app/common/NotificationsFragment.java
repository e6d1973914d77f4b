/*
 * Lists the programs that have notifications set, taken from AlarmScheduler's state, with a banner
 * above them. onActivityCreated builds everything: the banner, a RecyclerView with
 * NotificationsAdapter, a tap that opens a program in NotificationActivity, a long press that
 * shows a message, and a right swipe that removes a notification through the scheduler. The banner
 * follows the fragment's pause, resume and destroy callbacks.
 */
package app.common;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalleren.melronia.NotificationActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AdManager;
import com.dalleren.melronia.biz.AlarmScheduler;
import com.dalleren.melronia.biz.AnalyticsTracker;
import com.dalleren.melronia.entities.ProgrammaTV;

import model.ProgramList;

public class NotificationsFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * The adapter is kept as a field so the swipe callback can notify it of removals.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * This is created only in onActivityCreated, so the lifecycle callbacks check it for null.
     */
    AdManager bannerBiz;

    public static NotificationsFragment newInstance() {

        NotificationsFragment fragment = new NotificationsFragment();

        return fragment;
    }


    @Override

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        AnalyticsTracker.logMenu( "gestione_notifiche", "Gestione Notifiche");

        bannerBiz = new AdManager();
        // The banner is shown before the list is checked, so it appears even when there are no
        // notifications.
        bannerBiz.showBanner(getActivity(), (LinearLayout)getView().findViewById(R.id.bannerContainer), "gestionenotifiche");

        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        // Not fixed size: the RecyclerView may change its own size as its content changes.
        recyclerView.setHasFixedSize(false);

        // use a linear layout manager

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        final AlarmScheduler scheduler = new AlarmScheduler(getActivity());
        // The list returned here is the one that both the adapter and the click handler index
        // into.
        final ProgramList programs = scheduler.getState();

        TextView emptyText = (TextView)getView().findViewById(R.id.emptyNotifications);

        // With nothing scheduled the method returns early, so no adapter, click listener or swipe
        // handler is attached and only the empty text shows.
        if ( programs.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // specify an adapter

        adapter = new NotificationsAdapter(programs);

        // add dividers

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // the row animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Click and long click
		/*
		Item click event in recycler view
		*/
        recyclerView.addOnItemTouchListener(new ItemClickDetector(getActivity(), recyclerView, new ItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // recupera l'item
                    ProgrammaTV program = programs.get(position);

                    // crea intent e fa partire l'activity
                    Intent intent = new Intent(getActivity(), NotificationActivity.class);
                    // The program is passed as a Parcelable, and normalExit is set to true for
                    // every launch from this list.
                    intent.putExtra("programmaTV", (Parcelable) program);
                    intent.putExtra("normalExit", true);

                    startActivity(intent);

                } catch (Exception e) {

                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press only shows the notifications_swipe_string message and does not act
                // on the item.
                Toast.makeText(getActivity(), getString(R.string.notifications_swipe_string), Toast.LENGTH_SHORT).show();
            }
        }));

        // handle swipe to dismiss
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The drag directions are 0 and onMove returns false, so rows cannot be reordered;
                // only right swipes are enabled.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The adapter position identifies both the row to animate out and the entry that
                // the scheduler removes.
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.RIGHT){
                    adapter.notifyItemRemoved(position);
                    scheduler.removeProgram(position);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        // Attaching connects the swipe callback to this RecyclerView's touch events.
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }


    /**
     * Banners are destroyed in onDestroy, not onDestroyView, following the lifetime of the
     * banner helper.
     */
    @Override
    public void onDestroy() {

        if (bannerBiz != null) {
            bannerBiz.destroyBanners();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

    }

    @Override
    public void onPause() {

        if (bannerBiz != null) {
            bannerBiz.pauseBanners();
        }

        // Banners are paused before the fragment's own pause runs.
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
