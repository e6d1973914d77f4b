/*
 * Drives a reminder end to end. The detail screen is opened from the DetailFixture episode list,
 * and the reminder button on its fourth page is touched. The resulting exact alarm is checked and
 * fired, then followed through the notification to NotificationActivity and back to MainActivity.
 * A second test cancels that alarm and sends ACTION_BOOT_COMPLETED, expecting the app to schedule
 * the same trigger time again from what it saved. Each test relies on fresh() having loaded the
 * channels and granted notification and exact-alarm permission first.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.dalleren.melronia.DetailFixture;
import com.dalleren.melronia.MainActivity;
import com.dalleren.melronia.NotificationActivity;
import com.dalleren.melronia.R;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Reminders: set on the detail screen, fired as a notification that opens the programme; restored after boot. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReminderTest {

    private Application app;
    private AlarmManager alarms;
    /**
     * Tomorrow's date as yyyy-MM-dd in the default time zone; the expected 18:55 alarm time is
     * rebuilt from it, so it matches only while the fixture's 19:00 programme falls on tomorrow.
     */
    private String tomorrow;

    @Before
    public void fresh() throws Exception {
        DetailFixture.loadChannels();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Lets the code under test see exact alarms as permitted, since the trigger assertion
        // expects an exact minute.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = app.getSystemService(AlarmManager.class);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** On the detail screen of "Salaiset sydämet" tomorrow at 19:00 (4th episode listed), touches the reminder button. */
    private void setReminderOnTheDetailScreen() throws Exception {
        // The intent from openFromEpisodeList(301) supplies the programme list; setup() takes the
        // activity through create, start and resume so the pager exists.
        ProgrammaDettaglioActivity2 detail = Robolectric.buildActivity(ProgrammaDettaglioActivity2.class,
                DetailFixture.openFromEpisodeList(301)).setup().get();
        ((ViewPager2) detail.findViewById(R.id.viewPager)).setCurrentItem(3, false);
        androidx.fragment.app.FragmentManager pages = detail.getSupportFragmentManager();
        // FragmentStateAdapter tags each page fragment "f" plus its item id, so "f3" is page 3
        // while ids equal positions; the wait is needed because the fragment and its view are
        // attached later, not by setCurrentItem itself.
        DetailFixture.await(() -> pages.findFragmentByTag("f3") != null && pages.findFragmentByTag("f3").getView() != null);
        View button = pages.findFragmentByTag("f3").getView().findViewById(R.id.btTime);
        // A down event followed by an up event at (0,0) make one tap delivered through
        // dispatchTouchEvent, the route a finger takes.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void alarmPostsTheReminderWhoseTapOpensTheProgramme() throws Exception {
        setReminderOnTheDetailScreen();

        // Only the earliest scheduled alarm is read, so the reminder must be the next alarm due.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // five minutes (the default advance) before the start
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(tomorrow + " 18:55").getTime(), alarm.getTriggerAtMs());
        // Firing only sends the alarm's PendingIntent; idling the main looper next lets the
        // receiver run and post the notification before it is read.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("TV_shows_reminder", n.getChannelId());
        assertEquals("Salaiset sydämet", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The start and end times go through GuideUtils.formatTime with the same context, so the
        // expectation follows whatever format it produces.
        assertEquals("Kolmonen (3) | " + GuideUtils.formatTime("19:00", app) + " - " + GuideUtils.formatTime("20:00", app),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Building NotificationActivity from the saved tap intent shows that the notification
        // opens that screen with the programme's title.
        NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertEquals("Salaiset sydämet", ((TextView) shown.findViewById(R.id.descr_top_progr_tit)).getText().toString());
        // opened from the notification in a task of its own: Back goes to the main screen
        shown.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootRestoresTheSavedAlarms() throws Exception {
        setReminderOnTheDetailScreen();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        alarms.cancel(alarm.operation);  // a reboot drops every alarm

        // The broadcast reaches the app's boot handling; idling the looper lets it reschedule
        // before the check.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // Comparing with the trigger time read before cancelling shows the reminder came back at
        // the same moment.
        assertEquals(alarm.getTriggerAtMs(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }
}
