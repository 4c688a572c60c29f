/*
 * Enables Firebase Analytics data collection for the application held by ApplicationHolder.
 */
package account;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseInitHelper {
    /**
     * Turns analytics collection on.
     */
    public static void init() {
        FirebaseAnalytics.getInstance(ApplicationHolder.getApplication()).setAnalyticsCollectionEnabled(true);
    }
}
