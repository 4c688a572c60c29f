/*
 * Stand-in for Firebase Analytics, whose service can't be had here: keeps the events it was given
 * and writes each to logcat.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** The events logged so far, as "name" followed by the params' toString. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private boolean collectionEnabled = true;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        String event = name + " " + (params == null ? "{}" : params.toString());
        events.add(event);
        Log.i("FirebaseAnalytics", event);
    }
}
