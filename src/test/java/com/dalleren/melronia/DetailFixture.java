package com.dalleren.melronia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import guideserver.GuideServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Detail-screen tests: the channel list read from the guide server stand-in, waits on the main looper. */
public final class DetailFixture {
    private DetailFixture() {}

    /** Drops the singletons holding an earlier test's Application, then loads the channels as the app does. */
    public static void loadChannels() throws Exception {
        // The server is running before the singletons are rebuilt and the refresh asks it for
        // channels.
        GuideServer.start();
        Singletons.reset();
        ChannelRepository channels = ChannelRepository.getInstance(RuntimeEnvironment.getApplication());
        // A one-element array, because the lambda can only capture effectively final locals.
        boolean[] done = {false};
        channels.setListener(() -> done[0] = true);
        channels.refresh();
        await(() -> done[0]);
        // Removed so a later refresh does not call back into this finished wait.
        channels.setListener(null);
    }

    /** Runs the main looper, where Volley delivers and views are laid out, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A 20-second limit, after which the assert below fails instead of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 20 ms on and runs what falls due; the sleep gives
            // real time to work off the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the detail screen the way a list does: a tap on the second episode of a series (position 1). */
    public static Intent openFromEpisodeList(int idPuntate) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuntateActivity.class).putExtra("idPuntate", idPuntate);
        PuntateActivity list = Robolectric.buildActivity(PuntateActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.programme_list);
        await(() -> rows.getAdapter() != null);
        int second = 0;
        // Steps past date-header rows (id -1). Rows header, episode, header, episode leave second
        // at 4, so position 3 is tapped. With fewer than two episodes getItemId runs past the end.
        for (int seen = 0; seen < 2; second++) if (rows.getAdapter().getItemId(second) != -1) seen++;
        shadowOf(rows).performItemClick(second - 1);  // date headers come between the episodes
        return shadowOf(list).getNextStartedActivity();
    }

    /** The view of the detail page at the position (FragmentStateAdapter tags its pages "f" + position). */
    public static View page(ProgrammaDettaglioActivity2 activity, int position) throws InterruptedException {
        androidx.fragment.app.FragmentManager pages = activity.getSupportFragmentManager();
        // The fragment is added before its view is created, so both must be present.
        await(() -> pages.findFragmentByTag("f" + position) != null && pages.findFragmentByTag("f" + position).getView() != null);
        return pages.findFragmentByTag("f" + position).getView();
    }

    /** Touches a button of the detail page (they act on ACTION_UP) and returns the intent it started. */
    public static Intent tap(ProgrammaDettaglioActivity2 activity, int id) throws InterruptedException {
        View button = page(activity, 1).findViewById(id);
        // Down then up at (0, 0), since the buttons act only on ACTION_UP.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return shadowOf(activity).getNextStartedActivity();
    }
}
