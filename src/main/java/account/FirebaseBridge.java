/*
 * Static bridge to Firebase Analytics: init stores the analytics instance for the application.
 * Until init runs, logEvent and logPurchase drop each event with a debug log line instead of
 * queuing it.
 */
package account;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the SDK's events to Firebase Analytics once FirebaseHandler's init callback has run.
 */
public class FirebaseBridge {
    private static FirebaseAnalytics analytics;

    public static void init(Application application) {
        analytics = FirebaseAnalytics.getInstance(application);
    }

    public static void logEvent(String name, Bundle params) {
        if (analytics == null) {
            SdkLogger.log("Firebase not ready, event dropped: " + name);
            return;
        }
        analytics.logEvent(name, params);
    }

    /**
     * Sends a "purchase" event with the amount under "value" and the currency code under
     * "currency".
     */
    public static void logPurchase(double amount, String currency) {
        Bundle params = new Bundle();
        params.putDouble("value", amount);
        params.putString("currency", currency);
        logEvent("purchase", params);
    }
}
