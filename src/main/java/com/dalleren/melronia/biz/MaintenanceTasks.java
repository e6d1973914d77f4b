package com.dalleren.melronia.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.dalleren.melronia.AppController;
import app.common.RequestManager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class MaintenanceTasks {

    /**
     * effettua le varie operazioni manutentive sulla cache
     * @param context
     */
    public static void runStartupTasks(Context context){
        //verifica se va resettata la cache delle immagini
        SharedPreferences pref = context.getSharedPreferences("com.dalleren.melronia.attivitaperiodiche", 0);

        // A forced clear takes precedence; the monthly check runs only when none happened on this
        // start.
        if (!forceClearCache(pref, context)) {
            clearCacheIfDue(pref, context);
        }
    }

    /**
     * trova la data di installazione dell'app
     */
    public static Date getFirstInstallTime(PackageManager pm, String packageName){
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            Field field;
            field = PackageInfo.class.getField("firstInstallTime");
            long firstInstallTime = field.getLong(packageInfo);

            return new Date(firstInstallTime);
        } catch (NameNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        }
        return null;
    }

    /**
     * trova la data di aggiornamento per l'app
     * @return la data, oppure null se il pacchetto non esiste
     */
    public static Date getLastUpdateTime(PackageManager pm, String packageName) {
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return new Date(pi.lastUpdateTime);
        } catch (NameNotFoundException e) {
            return null;
        }
    }


    /**
     * verifica se la versione (versionCode) è cambiata rispetto all'ultima lettura,
     * e riaggiorna il contatore. La prima volta ritorna true.
     * @return true se la versione è cambiata rispetto a quella nota al SharedPreferences
     */
    public static boolean checkVersionChanged(Activity activity) {

        boolean result = false;

        // Activity-scoped preferences: each Activity keeps its own last version.
        SharedPreferences preferences = activity.getPreferences(0);
        int verPreferenze = preferences.getInt("verUltimaEsecuzione", 0);

        // If the version cannot be read it stays 0, equal to the default, so no change is
        // reported.
        int verAttuale=0;
        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            verAttuale = pinfo.versionCode;
        } catch (Exception e) {
        }

        if (verPreferenze != verAttuale) {
            result=true;

            SharedPreferences.Editor prefEditor = preferences.edit();
            prefEditor.putInt("verUltimaEsecuzione", verAttuale);
            prefEditor.commit();
        }

        return result;

    }

    private static void markCacheCleared(SharedPreferences pref) {
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putLong("data_cancellazione_cache", System.currentTimeMillis());
        prefEditor.commit();
    }

    /**
     * Verifica se la data di cancellazione è nulla oppure se è passato più di un mese dall'ultima cancellazione (1 mese = 30 giorni).
     * Se la data era ancora nulla, viene solo segnalata la data corrente; se è passato >1 mese,
     * viene cancellata la cache, tranne fra le 19 e le 21.
     * @return true se la cache è stata cancellata
     */
    private static boolean clearCacheIfDue(SharedPreferences pref, Context context) {
        long lastCacheClear = pref.getLong("data_cancellazione_cache", 0);
        boolean result = false;

        // On first run only the date is recorded, so the first monthly clear comes 30 days later.
        if (lastCacheClear == 0) {
            markCacheCleared(pref);
        } else {
            // 30 days in milliseconds: 2,592,000,000, past the int range, hence the long literal.
            long daRicaricarsi =  (60L*60*24*30*1000); //cioè ogni mese

            if ((System.currentTimeMillis() >= lastCacheClear + daRicaricarsi)) {
                // The hour is taken in Italian time whatever the device zone; from 19:00 to 21:59
                // the clear is postponed.
                Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"), Locale.ITALIAN);
                int oraAttuale = rightNow.get(Calendar.HOUR_OF_DAY);
                if ((oraAttuale < 19) || (oraAttuale > 21)) {
                    //fuori dalla fascia 19-21
                    ChannelLogoLoader chLogoLoader = new ChannelLogoLoader(context, false);
                    chLogoLoader.clearCache();
                    result = true;

                    // Both loaders are cleared, one built with false and one with true.
                    if (result) chLogoLoader = new ChannelLogoLoader(context, true);
                    chLogoLoader.clearCache();

                    // The date is updated only when a clear happened, so a postponed clear is
                    // retried on the next start.
                    markCacheCleared(pref);
                }
            }
        }
        return result;
    }

    /**
     * verifica se va forzatamente cancellata la cache
     * @return true se la cache è stata cancellata
     */
    private static boolean forceClearCache(SharedPreferences pref, Context context) {
        boolean result = false;

        Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"), Locale.ITALIAN);
        int oraAttuale = rightNow.get(Calendar.HOUR_OF_DAY);
        if ((oraAttuale < 19) || (oraAttuale > 21)) {
            //fuori dalla fascia 19-21

            long forceClearCache = RemoteConfigHelper.getForceClearCache();
            // Default 1, so a remote value of 0 or 1 never forces a clear.
            long ultimaCancellazioneForzata = pref.getLong("force_clear_cache", 1);
            // Runs once per new remote value: the value is stored afterwards and must rise to
            // trigger again.
            if (forceClearCache > ultimaCancellazioneForzata) {
                RequestManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().clear();
                result = true;
                ChannelLogoLoader chLogoLoader = new ChannelLogoLoader(context, false);
                chLogoLoader.clearCache();

                chLogoLoader = new ChannelLogoLoader(context, true);
                chLogoLoader.clearCache();

                SharedPreferences.Editor prefEditor = pref.edit();
                prefEditor.putLong("force_clear_cache", forceClearCache);
                prefEditor.commit();
            }
        }

        return result;
    }

}
