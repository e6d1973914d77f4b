/*
 * Tests RemoteConfigHelper.isLogoEnabled. The helper is initialised once, then a fake package with
 * a chosen firstInstallTime is installed. Remote values are written straight into the
 * SharedPreferences that the remote config reads, so no fetch is involved.
 */
package com.dalleren.melronia.biz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "no logo" keys: logos hidden for this app id until fi_nolog_d days after install. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigHelperTest {
    /**
     * One day in milliseconds, a long so that days * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();

    private void installedDaysAgo(int days) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.dalleren.melronia.fi";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installing the package again with an older time replaces the earlier install time, as
        // the later assertion relies on.
        info.firstInstallTime = System.currentTimeMillis() - days * DAY;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void remoteValues(String noLogoApps, String noLogoDays) {
        app.getSharedPreferences("firebase_remote_config", 0).edit()
                .putString("fi_nolog_st", noLogoApps).putString("fi_nolog_d", noLogoDays).commit();
    }

    @Test
    public void logoGateByDaysSinceInstall() {
        RemoteConfigHelper.init(app);
        installedDaysAgo(0);
        assertTrue(RemoteConfigHelper.isLogoEnabled());

        // With "7|1" in fi_nolog_st the logo turns off for an install 0 days old, so the list
        // covers this app and 0 days is inside the 3-day window.
        remoteValues("7|1", "3");
        assertFalse(RemoteConfigHelper.isLogoEnabled());
        installedDaysAgo(4);
        // Four days after install is past the 3-day window, so logos come back.
        assertTrue(RemoteConfigHelper.isLogoEnabled());

        remoteValues("1", "-1");
        // A negative day count hides logos even for an install 4 days old, so -1 sets no end to
        // the hiding.
        assertFalse(RemoteConfigHelper.isLogoEnabled());
    }
}
