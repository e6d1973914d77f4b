/*
 * Before each test, starts the guide server, resets singletons and starts the main screen through
 * StartTest.startMain. Each test then opens the info, privacy or subscription screen from its
 * drawer row. openRow taps the row, checks that the intent Robolectric recorded targets the
 * expected class and builds that activity from the intent. Tests that change static state,
 * AppConfig.beta or Build.VERSION.SDK_INT, restore it in finally so that later tests see the
 * defaults.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.dalleren.melronia.biz.LocationHelper;

import app.common.RequestManager;
import config.AppConfig;
import guideserver.GuideServer;

/** Info, privacy and subscription, each opened from its drawer row. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

  /**
   * Set again before each test.
   */
  private MainActivity main;

  @Before
  public void mainScreen() throws Exception {
    Singletons.reset();
    GuideServer.start();
    main = StartTest.startMain(new Intent());
  }

  /** Taps the drawer row and starts the activity it asks for. */
  private <T extends Activity> T openRow(int row, Class<T> expected) {
    ListView drawer = main.findViewById(R.id.left_drawer);
    // The row's own view is passed as the clicked view.
    drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(expected.getName(), next.getComponent().getClassName());
    // Robolectric only records the started intent, so the screen is built from it here with its
    // extras.
    return Robolectric.buildActivity(expected, next).setup().get();
  }

  @Test
  public void infoShowsVersionAndSharesTheApp() {
    InfoActivity info = openRow(MainActivity.ROW_INFO, InfoActivity.class);
    assertEquals("Melronia 1.0", ((TextView) info.findViewById(R.id.text_app_version)).getText().toString());
    // Outside beta builds, the location line is hidden.
    assertEquals(View.GONE, info.findViewById(R.id.text_location).getVisibility());

    info.findViewById(R.id.button_condividi).performClick();
    // The share goes through a chooser, and the intent actually sent is inside its EXTRA_INTENT.
    Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Prova Melronia, la guida ai programmi TV: https://play.google.com/store/apps/details?id=com.dalleren.melronia\n",
        share.getStringExtra(Intent.EXTRA_TEXT));

    info.findViewById(R.id.button_contattaci).performClick();
    Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // The contact button builds a mail intent, also wrapped in a chooser.
    assertEquals("message/rfc822", mail.getType());

    // Beta builds show the last saved location.
    Location here = new Location("network");
    here.setLatitude(60.17);
    here.setLongitude(24.94);
    here.setTime(0);
    // Saved before the beta screen opens, because the check below expects the info screen to show
    // this saved location.
    LocationHelper.saveLocation(here, main);
    AppConfig.beta = true;
    try {
      InfoActivity beta = openRow(MainActivity.ROW_INFO, InfoActivity.class);
      TextView line = beta.findViewById(R.id.text_location);
      assertEquals(View.VISIBLE, line.getVisibility());
      assertTrue(line.getText().toString(), line.getText().toString().contains("Lat: 60.17 Long: 24.94 Prov: network"));
      assertTrue(((TextView) beta.findViewById(R.id.text_app_version)).getText().toString().endsWith(" beta"));
    } finally {
      // Cleared even when an assertion fails, so other tests see a non-beta build.
      AppConfig.beta = false;
    }
  }

  @Test
  public void privacyPageInBothScreens() {
    PrivacyActivity35 privacy35 = openRow(MainActivity.ROW_PRIVACY, PrivacyActivity35.class);
    // Both privacy screens must load this same page.
    String page = "https://www.tvlistings.example/privacy-app.php?l=fi";
    assertEquals(page, shadowOf((WebView) privacy35.findViewById(R.id.webView1)).getLastLoadedUrl());

    int sdk = Build.VERSION.SDK_INT;
    // With SDK_INT reported as 34, the same drawer row must open PrivacyActivity instead of
    // PrivacyActivity35.
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
    try {
      PrivacyActivity privacy = openRow(MainActivity.ROW_PRIVACY, PrivacyActivity.class);
      assertEquals(page, shadowOf((WebView) privacy.findViewById(R.id.ads_webview)).getLastLoadedUrl());
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  @Test
  public void subscriptionConfirmGrantsNothing() {
    SubscriptionActivity subscription = openRow(MainActivity.ROW_SENZA_PUBBLICITA, SubscriptionActivity.class);
    subscription.findViewById(R.id.confirm_button).performClick();
    assertTrue(subscription.isFinishing());
    // Confirming finishes the screen with RESULT_OK and a result extra set to true.
    assertEquals(Activity.RESULT_OK, shadowOf(subscription).getResultCode());
    Intent result = shadowOf(subscription).getResultIntent();
    assertTrue(result.getBooleanExtra("result", false));

    // The result is handed back to main as if the subscription screen had returned it. The test
    // expects the purchase-unavailable toast and isAdsEnabled to report false.
    shadowOf(main).receiveResult(new Intent(main, SubscriptionActivity.class), Activity.RESULT_OK, result);
    assertEquals(main.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());
    assertFalse(RequestManager.getInstance(main).isAdsEnabled());
  }
}
