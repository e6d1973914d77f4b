/*
 * Drives the start of the app under Robolectric in three tests. The splash screen hands over to
 * MainActivity with a pending update; a retry dialog appears while the guide server cannot be
 * reached; and each drawer row opens its own target. Every test drops the singletons and starts
 * the server first. The static helpers wait by polling the main looper, and StartApp reuses
 * idleUntil.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.common.DayPagerAdapter2;
import app.common.FavoritesFragment;
import app.common.InOndaFragment;
import app.common.NotificationsFragment;
import app.common.TypologyFragment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import guideserver.GuideServer;

/** The start: SplashActivity loads the channels from the guide server and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Before
  public void server() throws Exception {
    Singletons.reset();
    GuideServer.start();
  }

  /**
   * Polls at most 200 times, each round idling the main looper and then sleeping 25 ms so
   * background network threads can post their results: about five seconds in all, plus idle time.
   * One last idle runs whether or not the condition held, and a timeout does not fail here, so
   * callers assert on the state themselves.
   */
  static void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(25);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Runs the manifest's launcher activity until it starts another one, and returns that intent. */
  static Intent runSplash(Intent launch) throws InterruptedException {
    ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
    // peek leaves the started intent queued so the following get can still consume it; the result
    // is null if nothing was started within the wait.
    idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
    return shadowOf(splash.get()).getNextStartedActivity();
  }

  static MainActivity startMain(Intent intent) throws InterruptedException {
    MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // Returns once a fragment sits in content_frame, or when idleUntil's time runs out.
    idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) != null);
    return main;
  }

  @Test
  public void splashOpensMainScreenWithChannelGroups() throws Exception {
    Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("com.dalleren.melronia", SplashActivity.class.getName());
    // With the UPDATE action extra, the splash is expected to pass updateAvailable = true on to
    // MainActivity.
    launch.putExtra("action", "UPDATE");
    Intent next = runSplash(launch);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(next.getBooleanExtra("updateAvailable", false));

    MainActivity main = startMain(next);
    Fragment shown = main.getFragmentManager().findFragmentById(R.id.content_frame);
    assertTrue(shown instanceof ChannelGroupFragment);
    // The push message's update is offered from the main screen.
    AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(main.getString(R.string.update_available), shadowOf(update).getMessage().toString());

    // The launch is counted for the review prompt.
    assertEquals(1L, main.getSharedPreferences("com.dalleren.melronia.apprater", 0).getLong("launch_count", 0));
    // The start-up cache upkeep ran: its first run records the date of the monthly clear.
    assertTrue(main.getSharedPreferences("com.dalleren.melronia.attivitaperiodiche", 0).contains("data_cancellazione_cache"));
  }

  @Test
  public void retryDialogWhenServerIsDown() throws Exception {
    // The default selector is saved so the finally block can restore it; a proxy left in place
    // would cut every later test off from the server.
    ProxySelector real = ProxySelector.getDefault();
    // Every connection goes through a proxy that does not answer: the guide server is unreachable.
    ProxySelector.setDefault(new ProxySelector() {
      @Override public List<Proxy> select(URI uri) {
        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
      }
      @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {
      }
    });
    try {
      // The negative button closes the app.
      ActivityController<SplashActivity> quit = Robolectric.buildActivity(SplashActivity.class).setup();
      // The dialog is looked up by its fragment tag once the failed load has shown it.
      idleUntil(() -> quit.get().getFragmentManager().findFragmentByTag("Errore") != null);
      ((AlertDialog) ((NoticeDialogFragment) quit.get().getFragmentManager().findFragmentByTag("Errore")).getDialog())
          .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      // Idling lets the work posted by the click run before isFinishing is read.
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(quit.get().isFinishing());

      // A second splash is built because the first one is finishing.
      ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
      idleUntil(() -> splash.get().getFragmentManager().findFragmentByTag("Errore") != null);
      NoticeDialogFragment dialog = (NoticeDialogFragment) splash.get().getFragmentManager().findFragmentByTag("Errore");
      assertNotNull(dialog);
      // Back leaves the choice open.
      dialog.getDialog().onBackPressed();
      assertTrue(dialog.getDialog().isShowing());

      // Back up: the positive button loads again and goes on to the main screen.
      ProxySelector.setDefault(real);
      ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The proxy was removed before the click, so the retried load reaches the server.
      idleUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
      assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    } finally {
      ProxySelector.setDefault(real);
    }
  }

  @Test
  public void drawerRowsOpenTheirSections() throws Exception {
    MainActivity main = startMain(new Intent());
    ListView drawer = main.findViewById(R.id.left_drawer);
    // Fifteen rows, one for each entry of the sections array below.
    assertEquals(15, drawer.getAdapter().getCount());
    // The subscription row has two lines; with ads on, its first one offers the ad-free version.
    PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("afs", true).commit();
    TextView subscription = drawer.getAdapter().getView(MainActivity.ROW_SENZA_PUBBLICITA, null, drawer).findViewById(R.id.listitemtext);
    assertEquals(main.getString(R.string.menu_senza_pubblicita), subscription.getText().toString());
    // Expected target for each row index: the activity the row starts, the day pager's adapter for
    // rows 2 and 3, or else the fragment shown in content_frame.
    Class<?>[] sections = {InOndaFragment.class, InOndaFragment.class, DayPagerAdapter2.class, DayPagerAdapter2.class,
        ChannelGroupFragment.class, TypologyFragment.class, TypologyFragment.class, TypologyFragment.class,
        TimelineActivity.class, FavoritesFragment.class, NotificationsFragment.class, SubscriptionActivity.class,
        SettingsActivity.class, InfoActivity.class, PrivacyActivity35.class};
    for (int row = 0; row < sections.length; row++) {
      drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
      shadowOf(Looper.getMainLooper()).idle();
      // getNextStartedActivity consumes the intent, so a row that starts nothing is not credited
      // with the previous row's activity; it falls through to the pager or fragment check.
      Intent started = shadowOf(main).getNextStartedActivity();
      Object shown = started != null ? started.getComponent().getClassName()
          : row == 2 || row == 3 ? ((ViewPager) main.findViewById(R.id.day_pager)).getAdapter()
          : main.getFragmentManager().findFragmentById(R.id.content_frame);
      // An activity is compared by its class name string and the other targets by their runtime
      // class; for example, row 8 yields TimelineActivity's name from the intent.
      String name = shown instanceof String ? (String) shown : shown.getClass().getName();
      assertEquals("row " + row, sections[row].getName(), name);
    }
  }
}
