/*
 * Runs the User Messaging Platform consent flow and starts the app's deferred SDK setup once ads
 * may be requested. InitUmp asks for a consent update; its success callback loads and shows a form
 * if one is needed, then calls initialAdsAndAdjustSdk when consent allows ads. InitUmp also checks
 * canRequestAds right after the request, so consent stored in an earlier session starts setup
 * without waiting for the callback. A shared atomic flag lets only the first of these paths call
 * DelayInit. GetPurposeConsents reads the stored TCF consent and needs InitUmp to have set
 * s_startup first.
 */
package com.telneza.PerfectKick.google;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class UmpManager {
    private static String TAG = "ump";
    private static ConsentInformation consentInformation;
    /**
     * Shared by the immediate check and the asynchronous callback, so DelayInit runs once even if
     * both paths find that ads are allowed.
     */
    private static final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private static startup s_startup;



    public static void InitUmp(){
        Log.w(TAG, "InitUmp");

        // The consent form APIs below take an Activity, so this instance must be one.
        s_startup = startup.s_inst;
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder().build();

        consentInformation = UserMessagingPlatform.getConsentInformation(s_startup);

        // Asynchronous: the first lambda runs on success and the second on failure, both after
        // InitUmp may already have returned.
        consentInformation.requestConsentInfoUpdate(s_startup, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(s_startup,
                        loadAndShowError -> {
                            if (loadAndShowError != null) {
                                // Consent gathering failed.
                                Log.w(TAG, String.format("ErrorCode: %s: ErrorMsg: %s",
                                        loadAndShowError.getErrorCode(),
                                        loadAndShowError.getMessage()));
                            }
                            Log.w(TAG, "ShowError == Null");

                            // Consent has been gathered.
                            if (consentInformation.canRequestAds()) {
                                Log.w(TAG, "Gathered Consent And Init Sdk");
                                initialAdsAndAdjustSdk();
                            }
                        }),
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("requestConsentErrorCode: %s: requestConsentErrorMsg: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });

        Log.w(TAG, "canRequestAds? " + consentInformation.canRequestAds());

        // Uses consent already stored on the device, so setup can start before the update above
        // completes.
        if (consentInformation.canRequestAds()) {
            Log.w(TAG, "Init Sdk");
            initialAdsAndAdjustSdk();
        }
    }

    private static void initialAdsAndAdjustSdk(){
        // getAndSet returns the previous value, so only the first caller sees false and goes on.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            Log.w(TAG, "MobileAdsInitialize Has Already Called");
            return;
        }
        Log.w(TAG, "s_startup.DelayInit()");
        s_startup.DelayInit();
    }

    // Consent for the first TCF purpose; treated as granted when no purpose string is stored
    public static boolean GetPurposeConsents(){
        // Dereferences s_startup, so calling this before InitUmp throws a NullPointerException.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s_startup.getApplicationContext());
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        // Only the first character counts: "1011" gives true and "0111" gives false.
        if (!purposeConsents.isEmpty())
            return String.valueOf(purposeConsents.charAt(0)).equals("1");
        return true;
    }
}
