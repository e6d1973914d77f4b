package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalleren.melronia.AppController;
import com.google.firebase.analytics.FirebaseAnalytics;

import config.AppConfig;
import app.common.RequestManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Static helper around one FirebaseAnalytics instance, created lazily on first use from the
 * application context.
 */
abstract public class AnalyticsTracker {

    private static FirebaseAnalytics analytics;

    /**
     * Registra se l'utente consente di mostrare la pubblicità
     * @param consent
     */
    public static void setAdsConsent(boolean consent) {
        // Every logging method starts with this lazy init, so events can be sent before anything
        // has set up analytics explicitly.
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        // User properties and event parameters are strings, so flags are sent as "1" or "0".
        if (consent) bundle.putString("can_show_ads", "1");
        else bundle.putString("can_show_ads", "0");
        analytics.logEvent("consent_can_show_ads", bundle);
    }

    /**
     * Rende evidente l'attraversamento di un link Deep Link
     * @param link
     */
    public static void logDeepLink(String link) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("link", link);
        analytics.logEvent("deep_link", bundle);
    }

    /**
     * Registra un errore come contenuto selezionato di tipo "error"
     * @param tipoErrore
     */
    public static void logContentError(String tipoErrore, String descrizioneErrore) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("content_type", "error");
        bundle.putString("item_id", tipoErrore);
        bundle.putString("item_name", descrizioneErrore);
        // Errors, security events, actions and links all share the select_content event;
        // content_type tells them apart in reports.
        analytics.logEvent("select_content", bundle);
    }

    /**
     * imposta le proprietà utente di FirebaseAnalytics in base alle preferenze
     */
    public static void syncUserProperties(Context context) {
        // initAnalytics itself calls this method, so the null check keeps the two from recursing:
        // analytics is assigned before the call.
        if (analytics == null) initAnalytics(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

       // The property is inverted against the preference: hiding those channels reports "0".
       if (prefs.getBoolean("pref_key_hide_sky", false)) analytics.setUserProperty("sky", "0");
        else analytics.setUserProperty("sky", "1");

        // The defaults come from AppConfig so the reported value matches what the app shows when
        // the user never changed the setting.
        if (prefs.getBoolean("pref_key_night_mode", AppConfig.nightModeDefault)) analytics.setUserProperty("tema", "nero");
        else analytics.setUserProperty("tema", "bianco");

        String downloadImmagini = prefs.getString("pref_download_immagini", AppConfig.defaultDownloadImages);
        analytics.setUserProperty("download_immagini", downloadImmagini);

        if (prefs.getBoolean("pref_key_use_internal_browser", AppConfig.defaultUseInternalBrowser)) analytics.setUserProperty("browser_interno", "1");
        else analytics.setUserProperty("browser_interno", "0");

        // An unlisted market code sets no property, leaving any earlier value in place.
        switch (AppConfig.market) {
            case 1: analytics.setUserProperty("market", "googleplay"); break;
            case 2: analytics.setUserProperty("market", "amazon"); break;
            case 3: analytics.setUserProperty("market", "samsung"); break;
            case 4: analytics.setUserProperty("market", "slideme"); break;
            case 5: analytics.setUserProperty("market", "lg"); break;
            case 6: analytics.setUserProperty("market", "huawei"); break;
            case 7: analytics.setUserProperty("market", "aptoide"); break;
            case 8: analytics.setUserProperty("market", "oppo"); break;
            case 9: analytics.setUserProperty("market", "xiaomi"); break;
        }
        // The subscription property is the opposite of isAdsEnabled: a subscriber has no ads. It
        // depends on RequestManager being ready.
        if (RequestManager.getInstance(AppController.getAppContext()).isAdsEnabled()) {
            analytics.setUserProperty("subscription", "0");
        } else {
            analytics.setUserProperty("subscription", "1");
        }

        if (ConsentUtils.hasBasicConsent(context)) {
            analytics.setUserProperty("consent_can_show_ads", "1");
        } else {
            analytics.setUserProperty("consent_can_show_ads", "0");
        }
    }

    public static void initAnalytics(Context context) {
        // Assigned before syncUserProperties so its own null check does not call back here.
        analytics = FirebaseAnalytics.getInstance(context);
        syncUserProperties(context);
    }

    public static void logMarket() {
        if (analytics == null) initAnalytics(AppController.getAppContext());


        // An unknown market code logs the event with an empty name.
        String market = "";
        switch (AppConfig.market) {
            case 1: market = "googleplay"; break;
            case 2: market = "amazon"; break;
            case 3: market = "samsung"; break;
            case 4: market = "slideme"; break;
            case 5: market = "lg"; break;
            case 6: market = "huawei"; break;
            case 7: market = "aptoide"; break;
            case 8: market = "oppo"; break;
            case 9: market = "xiaomi"; break;
        }

        Bundle bundle = new Bundle();
        bundle.putString("name", market);
        analytics.logEvent("market", bundle);

    }

    /**
     * Registra un contenuto selezionato di tipo "security"
     * @param nome
     */
    public static void logSecurityContent(String nome, String descrizione) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("content_type", "security");
        bundle.putString("item_id", nome);
        // descrizione is accepted but not sent with this event.
        analytics.logEvent("select_content", bundle);
    }

    /**
     * Registra un'azione dell'utente come contenuto selezionato di tipo "action"
     * @param nome
     */
    public static void logAction(String nome, String descrizione) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("content_type", "action");
        bundle.putString("item_id", nome);
        bundle.putString("item_name", descrizione);
        analytics.logEvent("select_content", bundle);
    }

    /**
     * Rende evidente, per il nome di un canale televisivo, che l'utente ha aperto il relativo palinsesto
     * @param nomeCanale
     */
    public static void logChannel(String nomeCanale) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("canale_nome", nomeCanale);
        analytics.logEvent("canale_palinsesto", bundle);
    }

    /**
     * Rende evidente - per la tab di selezione del canale su cui si sta lavorando - quale è il palinsesto su cui lavora l'utente
     * @param tabGruppo
     */
    public static void logChannelGroup(String tabGruppo) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("gruppo_tab", tabGruppo);
        analytics.logEvent("canale_palinsesto_gruppo", bundle);
    }

    /**
     * Registra un link selezionato come contenuto di tipo "link"
     * @param nome
     */
    public static void logLink(String nome, String descrizione) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("content_type", "link");
        bundle.putString("item_id", nome);
        bundle.putString("item_name", descrizione);
        analytics.logEvent("select_content", bundle);
    }

    /**
     * Registra il menu visitato
     * @param nome nome del menu
     * @param menuDa non usato
     */
    public static void logMenu(String nome, String menuDa) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        // menuDa is accepted but not sent.
        bundle.putString("menu_name", nome);

        analytics.logEvent("menu", bundle);
    }

    /**
     * Rende evidente, per il nome di un canale televisivo, che l'utente ha aperto il dettaglio di un
     * programma di quella TV
     * @param nomeCanale
     */
    public static void logProgramDetail(String nomeCanale) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("canale_nome", nomeCanale);
        analytics.logEvent("programma_dettaglio", bundle);
    }

    /**
     * Rende evidente, per il nome e il tipo di un pulsante che l'utente
     * ha cliccato per condividere un programma
     * @param tipo
     * @param canale
     */
    public static void logShare(String tipo, String canale) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        Bundle bundle = new Bundle();
        bundle.putString("content_type", tipo);
        bundle.putString("item_id", canale);
        analytics.logEvent("share", bundle);
    }

    /**
     * Imposta ANALYTICS_STORAGE, AD_STORAGE e AD_USER_DATA tutti granted.
     * Se personalizedAds è a false, imposta AD_PERSONALIZATION denied,
     * altrimenti imposta anche quest'ultimo granted
     * @param personalizedAds
     */
    public static void setConsentModes(boolean personalizedAds) {
        if (analytics == null) initAnalytics(AppController.getAppContext());

        // le analytics sono sempre consentite
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings =
                new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        // Analytics storage and ad data are granted in both branches; only ad personalization
        // follows the parameter.
        if (personalizedAds) {
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
        } else {
            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
        }

        // Replaces the consent state for all four types at once.
        analytics.setConsent(consentSettings);
    }

}
