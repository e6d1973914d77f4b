/*
 * Reads the IAB TCF consent strings kept in the default shared preferences and decides whether ads
 * may run with basic or personalized consent. Each purpose or vendor string is treated as a row of
 * characters, where position n holds '1' when purpose or vendor n is granted. Both public checks
 * follow the same order. First they require plain consent for a fixed set of purposes plus vendor
 * consent. Then they accept either consent or legitimate interest for purposes 2, 7, 9 and 10. The
 * remaining helpers log a UMP consent status and reset the UMP consent state.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class ConsentUtils {

    /**
     * Controlla se l'utente ha accetto i temini del servizio
     * @return HAS_CONSENT_P1
     */
    public static boolean hasBasicConsent(Context context) {
        // Uses the application context, so the same default preferences file is read whatever
        // context the caller passes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // These are standard TCF key names. A missing key falls back to a string too short for any
        // position checked, so nothing in it counts as granted.
        String keyPurpConsent = "IABTCF_PurposeConsents";
        String keyVendorConsent = "IABTCF_VendorConsents";
        String keyVendorInterest = "IABTCF_VendorLegitimateInterests";
        String keyPurpInterest = "IABTCF_PurposeLegitimateInterests";

        boolean hasConsent = false;
        String purposeConsent = "";
        String vendorConsent="";
        String vendorInterest="";
        String purposeInterest="";
        boolean vendorConsentGiven=false;
        boolean vendorInterestGiven=false;

        // required purposes
        List<Integer> purposesRequired;
        // purposes associated with legitimate interest
        List<Integer> purposesLI;

        purposeConsent = prefs.getString(keyPurpConsent, "");
        vendorConsent = prefs.getString(keyVendorConsent, "");
        vendorInterest = prefs.getString(keyVendorInterest, "");
        purposeInterest = prefs.getString(keyPurpInterest, "");

        // position of the vendor in the TCF vendor strings
        vendorConsentGiven = isConsentGiven(vendorConsent, 755);
        vendorInterestGiven = isConsentGiven(vendorInterest, 755);

        // purpose (1)
        purposesRequired = new ArrayList<>();
        // purpose one is treated differently (must always have Consent, no LI)
        purposesRequired.add(1);
        // check purposes
        hasConsent= hasConsentFor(purposesRequired, purposeConsent, vendorConsentGiven);
        // Returns before the legitimate-interest step. Without purpose 1 consent and vendor
        // consent, interest grants for later purposes cannot make the result true.
        if (!hasConsent) return false;
        // purposes (2,7,9,10)
        purposesLI = new ArrayList<>();
        purposesLI.add(2);
        purposesLI.add(7);
        purposesLI.add(9);
        purposesLI.add(10);
        // Each of these purposes may pass on either basis, as long as the vendor grant of the same
        // kind is also present.
        hasConsent= hasConsentOrLegitimateInterestFor(purposesLI,
                purposeConsent, purposeInterest,
                vendorConsentGiven, vendorInterestGiven);

        return hasConsent;
    }

    /**
     * Ottiene il consenso per le pubblicità personalizzate
     * @return HAS_CONSENT_P3_P4
     */
    public static boolean hasPersonalizedConsent(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        String keyPurpConsent = "IABTCF_PurposeConsents";
        String keyVendorConsent = "IABTCF_VendorConsents";
        String keyVendorInterest = "IABTCF_VendorLegitimateInterests";
        String keyPurpInterest = "IABTCF_PurposeLegitimateInterests";

        boolean hasConsent = false;
        String purposeConsent = "";
        String vendorConsent="";
        String vendorInterest="";
        String purposeInterest="";
        boolean vendorConsentGiven=false;
        boolean vendorInterestGiven=false;

        // required purposes
        List<Integer> purposesRequired;
        // purposes associated with legitimate interest
        List<Integer> purposesLI;

        purposeConsent = prefs.getString(keyPurpConsent, "");
        vendorConsent = prefs.getString(keyVendorConsent, "");
        vendorInterest = prefs.getString(keyVendorInterest, "");
        purposeInterest = prefs.getString(keyPurpInterest, "");

        // position of the vendor in the TCF vendor strings
        vendorConsentGiven = isConsentGiven(vendorConsent, 755);
        vendorInterestGiven = isConsentGiven(vendorInterest, 755);

        // Personalized ads need plain consent for purposes 1, 3 and 4. For example, a purpose
        // string "1101..." grants 1 but denies 3, so the check below returns false.
        purposesRequired = new ArrayList<>();
        purposesRequired.add(1);
        purposesRequired.add(3);
        purposesRequired.add(4);

        // check purposes
        hasConsent= hasConsentFor(purposesRequired, purposeConsent, vendorConsentGiven);
        // The same early exit as in hasBasicConsent: the legitimate-interest purposes are only
        // looked at once the required ones pass.
        if (!hasConsent) return false;
        // purposes (2,7,9,10)
        purposesLI = new ArrayList<>();
        purposesLI.add(2);
        purposesLI.add(7);
        purposesLI.add(9);
        purposesLI.add(10);
        hasConsent= hasConsentOrLegitimateInterestFor(purposesLI,
                purposeConsent, purposeInterest,
                vendorConsentGiven, vendorInterestGiven);

        return hasConsent;
    }


    private static boolean isConsentGiven(String consent, int id) {
        if (consent==null) return false;
        // Positions are 1-based, so id 3 reads charAt(2). A string shorter than id returns false
        // before charAt could throw. Example: ("1101", 3) has length 4 >= 3 and charAt(2) is '0',
        // so the result is false.
        return consent.length()>=id && consent.charAt(id-1) == '1';
    }

    /**
     * controlla se l'utente ha fornito il consenso per le finalit&agrave; richieste
     * @return IsConsentedForPurposesNumbers
     */
    private static boolean hasConsentFor(List<Integer> purposesIds, String purposeConsent, boolean vendorConsentGiven) {
        // Every listed purpose must be granted. The first missing one is logged and ends the
        // check.
        for (int purp : purposesIds) {
            if (!isConsentGiven(purposeConsent, purp)) {
                Log.e("epgapp", "hasConsentFor: denied for purpose #" + purp);
                return false;
            }
        }
        // Granted purposes alone are not enough; the vendor must also have consent. A vendor
        // refusal returns false without a log line.
        return vendorConsentGiven;

    }

    /**
     * controlla se l'utente ha fornito il consenso o ha concesso legittimo interesse
     * @return IsConsentedOrForLegitimateInterestForPurposesNumbers
     */
    private static boolean hasConsentOrLegitimateInterestFor(List<Integer> purposesIds,
                                                      String purposeConsent, String purposeInterest,
                                                      boolean vendorConsentGiven, boolean vendorInterestGiven) {
        for (int purp : purposesIds) {
            // The two bases are never mixed. Purpose legitimate interest only counts together with
            // vendor legitimate interest, and purpose consent only together with vendor consent.
            boolean interestGivenAndVendor = isConsentGiven(purposeInterest, purp) && vendorInterestGiven;
            boolean consentGivenAndVendor = isConsentGiven(purposeConsent, purp) && vendorConsentGiven;
            if (!interestGivenAndVendor && !consentGivenAndVendor) {
                Log.e("epgapp", "hasConsentOrLegitimateInterestFor: denied for #" + purp);
                return false;
            }
        }
        return true;
    }

    public static void logConsentStatus(int code) {
        String tip = "";
        // Maps the UMP ConsentStatus constants to readable names for the log.
        switch (code) {
            case ConsentInformation.ConsentStatus.UNKNOWN:
                tip = "UNKNOWN";
                break;
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                tip = "NOT_REQUIRED";
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                tip = "REQUIRED";
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                tip = "OBTAINED";
                break;

            // Any other code logs an empty name instead of failing.
            default:
                tip = "";
        }
        AppLogger.tag("Consent").log("ConsentStatus: " + tip);
    }

    /**
     * Resetta le impostazioni sul consenso per gli annunci
     * @param context
     */
    public static void resetConsent(final Context context) {
        // Clears the consent information kept by the UMP SDK for this context.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        consentInformation.reset();
    }

}
