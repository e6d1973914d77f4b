/*
 * Shows channel 1's logo through ChannelLogoLoader, first in day mode and then in night mode. Each
 * time it checks both the displayed bitmap and the PNG cached in that mode's private directory.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

import guideserver.GuideServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel logo comes from the stand-in (day or night address) into the ImageView and the cache. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLogoLoaderTest {

    @BeforeClass
    public static void startServer() {
        GuideServer.start();
    }

    @Before
    public void fresh() throws Exception {
        com.dalleren.melronia.Singletons.reset();
    }

    /** Shows channel 1's logo and returns the corner pixel: the stand-in draws day logos on white, night ones on black. */
    private int cornerOfShownLogo(boolean nightMode) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        new ChannelLogoLoader(context, nightMode).showIcon(view, 1);
        // The ImageView already holds a bitmap drawable right after showIcon; the loop idles the
        // main looper every 20 ms, for up to 20 s, until the shown bitmap is 96 pixels wide.
        long end = System.currentTimeMillis() + 20000;
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        while (shown.getWidth() != 96 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        }
        assertEquals(96, shown.getWidth());
        // Day and night logos are cached in separate private directories under the same file name.
        String dir = nightMode ? "loghiCanaliNightModeDir" : "loghiCanaliDir";
        assertTrue(new File(context.getDir(dir, Context.MODE_PRIVATE), "icona_canale_1.png").exists());
        return shown.getPixel(0, 0);
    }

    @Test
    public void dayAndNightLogosFromTheStandIn() throws Exception {
        // Each call makes a new ImageView, so the night check cannot see the day bitmap.
        assertEquals(0xFFFFFFFF, cornerOfShownLogo(false));
        assertEquals(0xFF000000, cornerOfShownLogo(true));
    }
}
