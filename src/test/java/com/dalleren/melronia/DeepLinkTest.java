/*
 * Resolves web links through the package manager, as the system would, and starts whichever
 * activity the manifest's VIEW filters pick. Page links must hand off to MainActivity with a
 * drawer position and then finish. A channel link opens that channel's schedule. A programme link
 * shows its detail or, for an unknown key, the main screen. Each test first resets the singletons
 * and starts the guide server.
 */
package com.dalleren.melronia;

import static com.dalleren.melronia.StartTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalleren.melronia.entities.ProgrammaTV;

import app.common.InOndaFragment;
import app.common.ProgrammaDetailFragment;
import guideserver.GuideServer;

/** Links from the guide's web site open the app through the manifest's VIEW intent filters. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

  @Before
  public void server() throws Exception {
    Singletons.reset();
    GuideServer.start();
  }

  /** The activity the manifest gives the link to, started with it. */
  private static Activity open(String link) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    // resolveActivity returns null when no filter matches, which would make the next line throw.
    ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
    view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    try {
      // The resolved class is started with the same intent, so the activity receives the link as
      // its data.
      return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), view).setup().get();
    } catch (ClassNotFoundException e) {
      // A resolved name without a loadable class becomes a test failure.
      throw new AssertionError(e);
    }
  }

  @Test
  public void pageLinksOpenTheirDrawerSection() throws Exception {
    String[] links = {"https://www.tvlistings.example/inonda", "https://www.tvlistings.example/inonda?t=s",
        "https://www.tvlistings.example/primaserata", "https://www.tvlistings.example/secondaserata"};
    Intent main = null;
    for (int position = 0; position < links.length; position++) {
      Activity link = open(links[position]);
      main = shadowOf(link).getNextStartedActivity();
      assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
      // Each link's index is the drawer position it must request, 0 through 3; the default -1
      // would show a missing extra.
      assertEquals(position, main.getIntExtra("DrawerPositionWeb", -1));
      assertTrue(link.isFinishing());
    }
    // "t=s" opens on air now on its second tab, up next.
    MainActivity upNext = StartTest.startMain(shadowOf(open(links[1])).getNextStartedActivity());
    Fragment shown = upNext.getFragmentManager().findFragmentById(R.id.content_frame);
    assertTrue(shown instanceof InOndaFragment);
    // Item 1 of the on-air pager is its second tab.
    assertEquals(1, ((ViewPager) shown.getView().findViewById(R.id.pager)).getCurrentItem());
  }

  @Test
  public void channelLinkOpensItsScheduleOfToday() throws Exception {
    Activity link = open("https://www.tvlistings.example/oggi/3");
    // The schedule starts only after loading, so the looper is run until some activity has been
    // started.
    idleUntil(() -> shadowOf(link).peekNextStartedActivity() != null);
    Intent schedule = shadowOf(link).getNextStartedActivity();
    assertEquals(CanalePalinsestoActivity.class.getName(), schedule.getComponent().getClassName());
    // The channel id comes from the link's last path segment, 3.
    assertEquals(3, schedule.getIntExtra("idCanale", -1));
  }

  @Test
  public void programmeLinkShowsTheProgrammeOrTheMainScreen() throws Exception {
    String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    // The key joins today's yyyyMMdd, the time 1200 and channel 1 with no separator.
    Activity link = open("https://www.tvlistings.example/programma/" + today + "1200" + "1");
    idleUntil(() -> link.getFragmentManager().findFragmentById(R.id.epg_container) != null);
    Fragment detail = link.getFragmentManager().findFragmentById(R.id.epg_container);
    assertTrue(detail instanceof ProgrammaDetailFragment);
    assertEquals("Päivän uutiset", ((ProgrammaTV) detail.getArguments().getParcelable("programmaTV")).getTitle());

    // An unknown key has no programme: the main screen opens instead of the last one shown.
    Activity missing = open("https://www.tvlistings.example/programma/" + today + "0000" + "99");
    idleUntil(() -> shadowOf(missing).peekNextStartedActivity() != null);
    assertEquals(MainActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
    // No detail fragment is left behind in the link activity.
    assertTrue(missing.getFragmentManager().findFragmentById(R.id.epg_container) == null);
  }
}
