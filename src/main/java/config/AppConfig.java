/*
 * Keeps app-wide settings in static fields and builds each guide-server endpoint by appending a
 * fixed path to a base read from a string resource on every call. init copies the installed
 * package's debuggable flag into debug. Both init and the URL getters go through
 * AppController.getAppContext(), so that context has to be available before they are called.
 */
package config;

import android.content.pm.ApplicationInfo;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;

/**
 * Impostazioni dell'app: flag di build, mercato di distribuzione, valori predefiniti delle
 * preferenze e indirizzi del server della guida (base letta dalla risorsa guide_server_url).
 */
public class AppConfig {

    /**
     * Market codes; the market field holds one of them.
     */
    public static final int MARKET_GOOGLEPLAY = 1;
    public static final int MARKET_AMAZON = 2;
    public static final int MARKET_SAMSUNG = 3;
    public static final int MARKET_SLIDEME = 4;
    public static final int MARKET_LG = 5;
    public static final int MARKET_HUAWEI = 6;
    public static final int MARKET_APTOIDE = 7;
    public static final int MARKET_OPPO = 8;
    public static final int MARKET_XIAOMI = 9;

    public static final int APP_ID = 1;

    /**
     * Mutable statics: init overwrites debug, and the others start at the values written here.
     */
    public static boolean debug = false;
    public static boolean TEST = false;
    public static boolean beta = false;
    public static int market = MARKET_GOOGLEPLAY;

    public static boolean nightModeDefault = false;
    public static String defaultDownloadImages = "always";
    public static boolean defaultUseInternalBrowser = true;
    public static int daysCount = 7;

    /** Sets the debug flag from the installed package (debuggable build). */
    public static void init() {
        debug = (AppController.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static String base() {
        // The resource is read again on every call rather than cached.
        return AppController.getAppContext().getString(R.string.guide_server_url);
    }

    /**
     * Paths are concatenated with no separator added, so a base ending in '/' plus "canali" gives
     * base/canali.
     */
    public static String getApiUrl() { return base() + "canali"; }
    public static String getDayUrl() { return base() + "giorno"; }
    public static String getDataUrl() { return base() + "data"; }
    public static String getTabUrl() { return base() + "tab"; }
    public static String getIdUrl() { return base() + "id"; }
    public static String getProgramUrl() { return base() + "programma"; }
    public static String getPalinsestoUrl() { return base() + "palinsesto"; }
    public static String getProgramsUrl() { return base() + "programmi"; }
    public static String getSearchUrl() { return base() + "ricerca"; }
    public static String getInondaUrl() { return base() + "inonda"; }
    public static String getAseguireUrl() { return base() + "aseguire"; }
    /**
     * The two logo URLs end in '/' so that a file name can be appended directly.
     */
    public static String getLogoUrl() { return base() + "logo/"; }
    public static String getNightLogoUrl() { return base() + "logonotte/"; }
}
