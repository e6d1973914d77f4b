/*
 * Tests ReviewPrompter.shouldPrompt against the counters it keeps in the SharedPreferences
 * "com.dalleren.melronia.apprater". Each call adds one to launch_count. A prompt needs at least 20
 * launches and a first launch some days back: eight days passes, today does not. The second test
 * opens the dialog under the Amazon market and presses its last button, after which both prompting
 * and counting stop. tearDown puts AppConfig.market back to Google Play because the field is
 * static and later tests see it.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewPrompterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("com.dalleren.melronia.apprater", 0);

    @After
    public void tearDown() {
        AppConfig.market = AppConfig.MARKET_GOOGLEPLAY;
    }

    @Test
    public void promptsFromTheTwentiethLaunchOnceSevenDaysHavePassed() {
        for (int i = 1; i < 20; i++) assertFalse(ReviewPrompter.shouldPrompt(activity));
        // Twentieth launch, but the first one was today.
        assertFalse(ReviewPrompter.shouldPrompt(activity));

        // Moves the stored first launch eight days back; the count is already 20, so this call
        // makes it 21.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        assertTrue(ReviewPrompter.shouldPrompt(activity));
        assertEquals(21, prefs.getLong("launch_count", 0));
    }

    @Test
    public void dontShowAgainStopsPromptAndCounter() {
        AppConfig.market = AppConfig.MARKET_AMAZON;
        // Starting from 19, the next call counts as the twentieth launch, and eight days have
        // passed.
        prefs.edit().putLong("launch_count", 19)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        assertTrue(ReviewPrompter.shouldPrompt(activity));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // Logo, text, then the buttons vote, remind me later, don't ask again.
        ((LinearLayout) content.getChildAt(0)).getChildAt(4).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(ReviewPrompter.shouldPrompt(activity));
        // The count stays at 20 after the choice, so don't ask again stops the counter as well as
        // the prompt.
        assertEquals(20, prefs.getLong("launch_count", 0));
    }
}
