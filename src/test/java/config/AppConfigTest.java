/*
 * Tests that AppConfig builds its API and night-logo addresses by appending a path to the
 * guide_server_url string resource. In this build, that resource points at the local guide server
 * on port 8642.
 */
package config;

import static org.junit.Assert.assertEquals;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppConfigTest {

    @Test
    public void addressesAreTheGuideServerSettingPlusPath() {
        String base = AppController.getAppContext().getString(R.string.guide_server_url);
        assertEquals("http://127.0.0.1:8642/", base);
        assertEquals(base + "canali", AppConfig.getApiUrl());
        assertEquals(base + "logonotte/", AppConfig.getNightLogoUrl());
    }
}
