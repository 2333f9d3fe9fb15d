/*
 * Sends attribution and revenue events to the Adjust SDK. init builds the config from the
 * activity's application context and starts the SDK. trackAdjustEvent and trackRevenue build
 * events and send them. onResume and onPause pass activity lifecycle changes to the SDK.
 */
package com.telneza.PerfectKick.google;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

public class AdjustSDK {

    public static void init(Activity activity){
        String appToken = "YOUR_ADJUST_APP_TOKEN";

        String environment = "production";
        AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), appToken, environment);
        // Verbose logging is set together with the production environment, so the log level does
        // not follow the environment here.
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
    }

    public static void trackAdjustEvent(String eventToken, String revenue){
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        // The string is parsed as a double and always recorded in USD, so "0.99" becomes 0.99 USD.
        // A null or non-numeric string makes parseDouble throw before anything is sent.
        adjustEvent.setRevenue(Double.parseDouble(revenue), "USD");
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackRevenue(String eventToken, double revenue, String currency, String orderID){
        // A null token returns before any log line or event is produced.
        if (eventToken == null){
            return;
        }

        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        adjustEvent.setRevenue(revenue, currency);
        Log.i("trackEvent", "onRevenueTracking" + eventToken + ", " + revenue + ", " + currency);
        // The order ID is optional and is only attached when it is non-null.
        if (orderID != null){
            adjustEvent.setOrderId(orderID);
        }
        Adjust.trackEvent(adjustEvent);
    }

    public static void onResume(){
        Adjust.onResume();
    }

    public static void onPause(){
        Adjust.onPause();
    }

}
