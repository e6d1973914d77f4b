/*
 * Tests LocationHelper.isInsideArea by first storing each point with saveLocation, so every area
 * check reads the saved location rather than a passed one.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Areas "minLat:maxLat:minLon:maxLon" joined by '#', bounds exclusive, against the saved location. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private boolean inside(double lat, double lon, String areas) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationHelper.saveLocation(location, context);
        return LocationHelper.isInsideArea(areas, context);
    }

    @Test
    public void insideOutsideAndEdge() {
        String aland = "59.7:60.6:19.0:21.2";
        assertTrue(inside(60.1, 19.9, aland));
        assertFalse(inside(60.17, 24.94, aland));
        // Latitude 59.7 equals the lower bound and counts as outside, which shows the bounds are
        // exclusive.
        assertFalse(inside(59.7, 19.9, aland));
        // After '#' a second area is tried too: 60.17 and 24.94 fall outside the first area but
        // inside 60.0 to 60.3 and 24.5 to 25.2.
        assertTrue(inside(60.17, 24.94, aland + "#60.0:60.3:24.5:25.2"));
    }
}
