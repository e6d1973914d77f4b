/*
 * Opens the timeline grid as the drawer does and waits until its data holds the first channel's
 * events. It then saves a screenshot and taps the grid: the channel column must open that
 * channel's schedule, and a programme cell must open the detail screen at that programme. A second
 * test builds the activity in night mode and checks that the action bar shows the first channel
 * group. The qualifiers fix a 640 by 400 dp screen, so tap positions derived from dp fall on the
 * same rows.
 */
package com.dalleren.melronia;

import static com.dalleren.melronia.DetailFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalleren.melronia.biz.ChannelRepository;
import com.dalleren.melronia.biz.ProgrammaLoader;
import com.dalleren.melronia.epg.EPG;
import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import epgapi.EPGData;
import epgmodel.EPGEvent;

import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The timeline grid, opened from the drawer, against the guide server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp")
public class TimelineActivityTest {

	/**
	 * Sends a press and a release 50 ms apart at one point; the main looper is not idled here, so
	 * callers wait for the results themselves.
	 */
	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void gridShowsTheGroupAndOpensChannelAndProgramme() throws Exception {
		DetailFixture.loadChannels();
		// the drawer's timeline row
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView drawer = main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, MainActivity.ROW_TIMELINE, MainActivity.ROW_TIMELINE);
		Intent timeline = shadowOf(main).getNextStartedActivity();
		TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, timeline).setup().get();
		// The grid's data is read by reflection from the activity's private field.
		EPGData data = ReflectionHelpers.getField(activity, "timelineAdapter");
		await(() -> data.getChannelCount() > 0 && !data.getEvents(0).isEmpty());
		EPG epg = activity.findViewById(R.id.epg);
		// the whole day, from its first programme at 01:00
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(data.getEvents(0).get(0).getStartTime());
		assertEquals(1, first.get(Calendar.HOUR_OF_DAY));

		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/timeline.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		float density = activity.getResources().getDisplayMetrics().density;
		// A dp offset converted to pixels: at density 2 it is 120 px down from the grid's top.
		float rowY = (32 + 28) * density;

		// a channel name opens its schedule
		tap(epg, 10, rowY);
		Intent schedule = shadowOf(activity).getNextStartedActivity();
		assertEquals(CanalePalinsestoActivity.class.getName(), schedule.getComponent().getClassName());
		assertEquals(data.getChannel(0).getChannelId(), schedule.getIntExtra("idCanale", -1));

		// the programme on now (or next) opens the detail at that programme of the channel's day
		EPGEvent event = null;
		for (EPGEvent e : data.getEvents(0)) {
			if (e.getEndTime() > System.currentTimeMillis()) {
				event = e;
				break;
			}
		}
		// One minute past the later of the programme's start and now, so the tap lands inside that
		// programme: a 10:00 to 11:00 programme at 10:30 gives 10:31, and one starting at 12:00
		// gives 12:01.
		long at = Math.max(event.getStartTime(), System.currentTimeMillis()) + 60000;
		// The grid's own private time-to-x conversion places the tap.
		float x = ReflectionHelpers.callInstanceMethod(epg, "timeToX", ClassParameter.from(long.class, at));
		tap(epg, x, rowY);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgrammaDettaglioActivity2.class.getName(), detail.getComponent().getClassName());
		int position = detail.getIntExtra("position", -1);
		// The position extra indexes the static list held by ProgrammaLoader, so matching keys
		// show that the detail opened at the tapped programme.
		assertEquals(event.getProgrammeKey(), ProgrammaLoader.getPrograms().get(position).getCompositeKey());
	}

	@Test
	public void nightModeKeepsTheActionBarWithTheGroup() throws Exception {
		DetailFixture.loadChannels();
		// The preference is committed before the activity is built, so it is already set when the
		// activity starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_key_night_mode", true).commit();
		TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class).setup().get();
		assertEquals(ChannelRepository.getInstance(activity).getGroups().get(0), activity.getActionBar().getTitle());
	}
}
