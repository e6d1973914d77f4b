/*
 * Exercises the in-app browsers. With the internal-browser preference set, links of the detail
 * page open BrowserActivity and the live page opens BrowserDirettaActivity, each loading its url
 * and reacting to WebChromeClient progress. The second test swaps a recording WebView into each
 * browser's private webView field by reflection, so it checks only key handling. setUp loads the
 * channels through DetailFixture before each test.
 */
package com.dalleren.melronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.dalleren.melronia.ui.programmadettaglio.ProgrammaDettaglioActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Before
    public void setUp() throws Exception {
        DetailFixture.loadChannels();
    }

    /**
     * With the internal browser on, a link of the detail page opens in BrowserActivity and the
     * channel's live page in BrowserDirettaActivity; each loads the url and shows the title when loaded.
     */
    @Test
    public void linksOpenInTheInAppBrowser() throws Exception {
        // commit writes synchronously, so the value is stored before the detail screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_use_internal_browser", true).commit();
        ProgrammaDettaglioActivity2 detail = Robolectric.buildActivity(ProgrammaDettaglioActivity2.class,
                DetailFixture.openFromEpisodeList(101)).setup().get();

        // The intent started by the wiki button is replayed into BrowserActivity, which loads its
        // url.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, DetailFixture.tap(detail, R.id.btWiki)).setup().get();
        WebView web = browser.findViewById(R.id.webView1);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://fi.wikipedia.org/w/index.php?search=Sairaalan+k%C3%A4yt%C3%A4v%C3%A4t", shadow.getLastLoadedUrl());
        shadow.getWebChromeClient().onProgressChanged(web, 10);
        // Below 100 percent the title shows the loading text; at 100 it becomes the programme
        // title.
        assertEquals("Caricamento...", browser.getTitle().toString());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Sairaalan käytävät", browser.getTitle().toString());

        Intent live = DetailFixture.tap(detail, R.id.btLive);
        assertEquals(BrowserDirettaActivity.class.getName(), live.getComponent().getClassName());
        BrowserDirettaActivity diretta = Robolectric.buildActivity(BrowserDirettaActivity.class, live).setup().get();
        WebView liveWeb = diretta.findViewById(R.id.webView1);
        assertEquals("https://live.example.com/tvyksi", shadowOf(liveWeb).getLastLoadedUrl());
        shadowOf(liveWeb).getWebChromeClient().onProgressChanged(liveWeb, 50);
        // After a progress report, the live browser's action bar is hidden.
        assertFalse(diretta.getSupportActionBar().isShowing());
    }

    /** A WebView that notes stopLoading, put in the browser's place. */
    static class NotingWebView extends WebView {
        boolean stopped;

        NotingWebView(Context context) {
            super(context);
        }

        @Override
        public void stopLoading() {
            // Records the call without calling the real stopLoading.
            stopped = true;
        }
    }

    /** A volume key leaves a loading page loading in both browsers; BACK, leaving, stops it. */
    @Test
    public void onlyBackStopsTheLoadingPage() throws Exception {
        // Both browser types run the same checks, and the class name labels any failure.
        for (Class<? extends Activity> type : List.of(BrowserActivity.class, BrowserDirettaActivity.class)) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("url", "https://live.example.com/tvyksi").putExtra("titolo", "TV Yksi");
            Activity browser = Robolectric.buildActivity(type, open).setup().get();
            NotingWebView web = new NotingWebView(browser);
            // The field is replaced after setup, so the key handlers act on the recording view and
            // not on the one from the layout.
            Field field = type.getDeclaredField("webView");
            field.setAccessible(true);
            field.set(browser, web);
            browser.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(type.getSimpleName(), web.stopped);
            browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // BACK stops loading, while the volume key before it did not.
            assertTrue(type.getSimpleName(), web.stopped);
        }
    }
}
