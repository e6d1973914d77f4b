/*
 * Drives the reminders list under Robolectric. The test serializes a reminder list into the
 * private file "stateAlarm", lets AlarmScheduler schedule alarms from it, opens the drawer's
 * reminders row, and then taps and swipes a row. That file, the AlarmManager shadow and the
 * fixture's guide server carry state between these steps. fresh must run first so that channels
 * are loaded and exact alarms are allowed.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalleren.melronia.DetailFixture;
import com.dalleren.melronia.MainActivity;
import com.dalleren.melronia.NotificationActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.biz.AlarmScheduler;
import com.dalleren.melronia.biz.ProgrammaLoader;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Comparator;

import model.ProgramList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reminders list of the main screen: expired ones dropped, a row opens its programme, a swipe removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsFragmentTest {

    private Application app;

    @Before
    public void fresh() throws Exception {
        // loadChannels also restarts the guide server and resets the singletons, so each test
        // reads the channels afresh.
        DetailFixture.loadChannels();
        app = RuntimeEnvironment.getApplication();
        // Exact alarms are allowed in the shadow so the scheduler's alarms are recorded and can be
        // counted.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** Channel 1's programmes of the day so many days from today, from the guide server. */
    private static ListaProgrammiTV channel1(int days) throws Exception {
        Calendar c = Calendar.getInstance();
        // days may be negative: -1 on the first of a month gives the last day of the previous
        // month, because Calendar.add rolls the month over.
        c.add(Calendar.DAY_OF_MONTH, days);
        boolean[] done = {false};
        ProgrammaLoader loader = new ProgrammaLoader(null);
        // The listener sets the flag that the looper wait polls; an array is used because a lambda
        // can only capture effectively final locals.
        loader.setListener(() -> done[0] = true);
        loader.loadPrograms(1, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        DetailFixture.await(() -> done[0]);
        ListaProgrammiTV programs = new ListaProgrammiTV();
        // Copies the loader's static result into a list of its own, so the list returned here is
        // not shared with the loader.
        programs.addAll(ProgrammaLoader.getPrograms());
        return programs;
    }

    /**
     * Builds a single-pointer event with the given down and event times, meta state 0, and
     * dispatches it straight to the view.
     */
    private static void touch(View v, int action, float x, float y, long downTime, long time) {
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    @Test
    public void listDropsExpiredOpensAndRemovesReminders() throws Exception {
        // saved by an earlier run: yesterday's morning show (now ended), tomorrow's news and film
        ListaProgrammiTV tomorrow = channel1(1);
        ProgramList saved = new ProgramList();
        saved.add(channel1(-1).get(1));
        saved.add(tomorrow.get(8));
        saved.add(tomorrow.get(11));
        // ProgramList is Serializable, so the whole list goes into the file that AlarmScheduler
        // reads back.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("stateAlarm", Context.MODE_PRIVATE))) {
            out.writeObject(saved);
        }
        new AlarmScheduler(app).rescheduleAll();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Three reminders are saved but only two alarms exist, because the ended programme gets
        // none.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // the main screen's drawer row "Notifiche"
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling before the click lets the drawer get filled, and idling after it lets the
        // fragment transaction run.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(10);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The expired reminder is dropped when the list is shown, and the earlier programme comes
        // first.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Uutiset", ((TextView) first.findViewById(R.id.title)).getText().toString());

        View screen = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The screenshot is only written to target for inspection; nothing asserts on it.
        screen.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream("target/reminders-list.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        // a tap opens the programme; Back then just closes it (normalExit)
        long t = SystemClock.uptimeMillis();
        // This is the vertical middle of the first row, so both the tap and the swipe land on that
        // row.
        float y = first.getTop() + first.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 20, y, t, t);
        // Down and up come 50 ms apart at the same point, which makes the gesture a tap.
        touch(list, MotionEvent.ACTION_UP, 20, y, t, t + 50);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("Uutiset", ((ProgrammaTV) opened.getParcelableExtra("programmaTV")).getTitle());
        // The started intent is replayed into NotificationActivity to check that it shows the same
        // programme.
        NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
        assertEquals("Uutiset", ((TextView) shown.findViewById(R.id.descr_top_progr_tit)).getText().toString());
        shown.onBackPressed();
        assertTrue(shown.isFinishing());
        // Back only finishes the screen and starts no other activity.
        assertNull(shadowOf(shown).getNextStartedActivity());

        // a swipe to the right removes the row and cancels its alarm's PendingIntent
        PendingIntent newsAlarm = shadowOf(alarms).getScheduledAlarms().stream()
                .min(Comparator.comparingLong(ShadowAlarmManager.ScheduledAlarm::getTriggerAtMs)).get().operation;
        t = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 20, y, t, t);
        // Ten moves of 30 px, 10 ms apart, carry the finger from x 20 to 320 within 110 ms, far
        // and fast enough to count as a swipe.
        for (int i = 1; i <= 10; i++) touch(list, MotionEvent.ACTION_MOVE, 20 + i * 30, y, t, t + i * 10);
        touch(list, MotionEvent.ACTION_UP, 320, y, t, t + 110);
        // Two seconds let the swipe-away animation and the removal it triggers finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, list.getAdapter().getItemCount());
        // The news alarm was picked as the one with the earliest trigger, since its programme airs
        // before the film.
        assertTrue(shadowOf(newsAlarm).isCanceled());
        // The only alarm left is the film's, due at 20:55 on its date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tomorrow.get(11).getDate() + " 20:55").getTime(),
                shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs());
        // A fresh AlarmScheduler reads the saved state, which shows that the removal was also
        // persisted.
        assertEquals("Pohjoinen tuuli", new AlarmScheduler(app).getState().get(0).getTitle());
    }
}
