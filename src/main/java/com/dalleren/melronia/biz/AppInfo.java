package com.dalleren.melronia.biz;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;

import config.AppConfig;

/**
 * Dati dell'app: nome, indirizzo nello store di distribuzione, email di assistenza.
 */
public class AppInfo {

    public static String getAppName() {
        // Usa il context dell'applicazione, quindi funziona anche senza un'Activity.
        return AppController.getAppContext().getString(R.string.app_name);
    }

    /** @return the web address of the app in the store of its market. */
    public static String getStoreUrl() {
        String packageName = AppController.getAppContext().getPackageName();
        // Ogni valore di market diverso da Amazon e Samsung porta a Google Play.
        switch (AppConfig.market) {
            case AppConfig.MARKET_AMAZON:
                return "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
            case AppConfig.MARKET_SAMSUNG:
                return "https://galaxystore.samsung.com/detail/" + packageName;
            default:
                return "https://play.google.com/store/apps/details?id=" + packageName;
        }
    }

    public static String getSupportEmail() {
        return AppController.getAppContext().getString(R.string.support_email);
    }
}
