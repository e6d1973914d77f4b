/*
 * Tests that ChannelRepository filters channels by the saved location. For each point the location
 * is stored first, then the repository is refreshed against a local GuideServer that is started
 * once for the class. Channel 5 must appear in the Yleiset kanavat group only for a point inside
 * its area. Singletons.reset() before each test keeps a repository built by one test from carrying
 * into the next.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.dalleren.melronia.entities.Canale;

import java.util.ArrayList;

import guideserver.GuideServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stand-in's zone channel (5, Ålands TV, group Yleiset kanavat) is listed only inside its area. */
@RunWith(RobolectricTestRunner.class)
public class ZoneChannelTest {

    /**
     * Set by the repository listener and polled by yleisetAt; it is cleared before each refresh so
     * an earlier completion does not count.
     */
    private boolean done;

    @BeforeClass
    public static void startServer() {
        GuideServer.start();
    }

    @Before
    public void fresh() throws Exception {
        com.dalleren.melronia.Singletons.reset();
    }

    /** Saves the location as SplashActivity does, loads the channels and returns the ids listed in Yleiset kanavat. */
    private ArrayList<Integer> yleisetAt(double lat, double lon) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationHelper.saveLocation(location, context);
        // getInstance gives the same repository on both calls, so its listener is set again and
        // refresh reads the newly saved location.
        ChannelRepository channels = ChannelRepository.getInstance(context);
        channels.setListener(() -> done = true);
        done = false;
        channels.refresh();
        // Waits up to 20 seconds, idling the main looper every 20 ms so that callbacks posted to
        // it can run and fire the listener.
        long end = System.currentTimeMillis() + 20000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails here if the listener never fired within the limit, before any groups are read.
        assertTrue(done);
        ArrayList<Integer> ids = new ArrayList<>();
        for (Canale c : channels.getChannelsByGroup("Yleiset kanavat")) ids.add(c.getId());
        return ids;
    }

    @Test
    public void zoneChannelOnlyInsideItsArea() throws Exception {
        // Point 60.1, 19.9 lies inside the area the LocationHelper test also uses; 60.17, 24.94
        // lies outside it.
        assertTrue(yleisetAt(60.1, 19.9).contains(5));
        ArrayList<Integer> helsinki = yleisetAt(60.17, 24.94);
        // Outside the area the group still lists four channels, none of them channel 5.
        assertEquals(4, helsinki.size());
        assertFalse(helsinki.contains(5));
    }
}
