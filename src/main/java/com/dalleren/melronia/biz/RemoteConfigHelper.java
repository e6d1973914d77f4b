/*
 * Reads app settings from Firebase Remote Config: ad switches and percentages, server URLs, banner
 * and app-of-the-day periods, consent reset, in-app purchases, cache clearing and logo display.
 * Every getter first calls init if the shared instance is still null, so any of them may make the
 * first read. init sets a one-hour minimum fetch interval, installs defaults from an XML resource
 * and starts an asynchronous fetch-and-activate. Reads made before activation completes return the
 * defaults or earlier activated values. Most keys carry the "fi" prefix; for example,
 * isAdsEnabledFor("x") reads fi_ads_x.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.util.Log;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import config.AppConfig;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class RemoteConfigHelper {

    /**
     * Shared instance that stays null until init runs; after that every getter reads from it.
     */
    private static FirebaseRemoteConfig remoteConfig;

    public static boolean isAdEnabled(String adKey) {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getBoolean("ads_" + adKey);
    }

    public static boolean isHuaweiAdsEnabled() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getBoolean("fi".toLowerCase() + "_ads_huawei");
    }

    public static boolean isAdsEnabledFor(String adsNetworkKey) {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getBoolean("fi".toLowerCase() + "_ads_" + adsNetworkKey);
    }

    /**
     * Reads fi_ads_x_rnd for the key "x". Integer settings are read as long and cast, so only
     * values within int range come through unchanged.
     */
    public static int getAdsRandom(String adsNetworkKey) {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return (int) remoteConfig.getLong("fi".toLowerCase() + "_ads_" + adsNetworkKey + "_rnd");
    }

    public static boolean isInterstitialEnabled() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getBoolean("fi".toLowerCase() + "_ads_interstitial");
    }

    public static int getInterstitialRandom() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return (int) remoteConfig.getLong("fi".toLowerCase() + "_ads_interstitial_rnd");
    }

    /**
     * This key, the app-of-the-day keys and force_clear_cache carry no country prefix.
     */
    public static int getBannerDays() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return (int) remoteConfig.getLong("allBannersDays");
    }

    public static String getAppOfTheDayDate() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getString("appOfTheDay_date");
    }

    public static int getAppOfTheDayDays() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return (int) remoteConfig.getLong("appOfTheDay_days");
    }

    public static int getAppodealPercent() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return (int) remoteConfig.getLong("fi".toLowerCase() + "_appodeal_perc");
    }

    public static boolean isConsentResetEnabled() {
        if (remoteConfig == null) init(AppController.getAppContext());
        return remoteConfig.getBoolean("fi".toLowerCase() + "_consent_f_reset");
    }

    public static int getConsentResetRandom() {
        if (remoteConfig == null) init(AppController.getAppContext());
        return (int) remoteConfig.getLong("fi".toLowerCase() + "_consent_f_reset_rnd");
    }

    public static boolean isIapEnabled() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getBoolean("fi".toLowerCase() + "_enable_iap");
    }

    /**
     * Only logs whether the fetch succeeded. A failure leaves the current values in place.
     */
    private static void fetchRemoteConfig() {
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // True when the fetch activated values that differ from those already
                            // active.
                            boolean updated = task.getResult();
                            Log.d("RemoteConfigBiz", "Fetch Succeeded");
                            Log.d("RemoteConfigBiz", "Config params updated: " + updated);
                        } else {
                            Log.d("RemoteConfigBiz", "Fetch failed");
                        }
                    }
                });
    }

    public static long getForceClearCache() {
        if (remoteConfig == null) init(AppController.getAppContext());
        return remoteConfig.getLong("force_clear_cache");
    }

    /**
     * May be called at startup or lazily by any getter. Each call repeats the settings, defaults
     * and fetch, and the fetch is limited by the one-hour interval. Settings and defaults are
     * applied asynchronously and not awaited.
     */
    public static void init(Context context) {
        // Get Remote Config instance.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Set default Remote Config parameter values.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        fetchRemoteConfig();

    }

    public static String getServerUrl() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getString("fi".toLowerCase() + "_server");
    }

    public static String getCdnServerUrl() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getString("fi".toLowerCase() + "_server_cdn");
    }

    /**
     * Logos and programme images are shown unless this app id appears in fi_nolog_st. A listed app is blocked for
     * fi_nolog_d days after first install, blocked always when that value is -1, and blocked when
     * the install date is unknown.
     */
    public static boolean isLogoEnabled() {

        if (remoteConfig == null) init(AppController.getAppContext());

        // se la app non e' nella lista di blocco (nolog_st) consento il logging
        String appIds = remoteConfig.getString("fi".toLowerCase() + "_nolog_st");
        // Splits on a literal pipe, escaped because split takes a regex. For example, "12|34"
        // gives ["12","34"], which are compared to APP_ID as decimal text. An empty value gives
        // [""] and matches no id.
        List<String> appIdList = Arrays.asList(appIds.split("\\|"));
        if (appIdList.contains(Integer.toString(AppConfig.APP_ID))) {
            // nolog_d a -1 blocca sempre il logging
            int days = getNoLogDays();
            if (days == -1)
                return false;

            // se uscito oltre il numero di giorni (nolog_d) consento il logging
            Date installDate = MaintenanceTasks.getFirstInstallTime(AppController.getAppContext().getPackageManager(), "com.dalleren.melronia.fi");

            if (installDate == null)
                return false;

            installDate = GuideUtils.truncateToDay(installDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(installDate);
            // The install date is cut to midnight, then the day count is added. With 7 days,
            // logos are shown only after midnight seven days after install day. The count is
            // read again here, not taken from days.
            cal.add(Calendar.DAY_OF_YEAR, getNoLogDays());

            // The check is strictly after, so at the exact cutoff moment logos stay hidden.
            if (Calendar.getInstance().after(cal))
                return true;
            else
                return false;
        } else {
            return true;
        }
    }

    /**
     * The value is narrowed to int; isLogoEnabled treats -1 as blocking for good.
     */
    public static int getNoLogDays() {
        if (remoteConfig == null) init(AppController.getAppContext());
        return (int) remoteConfig.getLong("fi".toLowerCase() + "_nolog_d");
    }

    public static boolean isLcnEnabled() {
        if (remoteConfig == null) RemoteConfigHelper.init(AppController.getAppContext());
        return remoteConfig.getBoolean("fi".toLowerCase() + "_show_lcn");
    }

}
