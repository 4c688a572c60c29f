/*
 * Wires Firebase into the SDK when this class is loaded: its static block adds an init callback
 * that sets up Firebase, and a tracking listener that forwards every event and revenue report to
 * FirebaseBridge.
 */
package com.quatetia.firebase;

import android.os.Bundle;

import account.ApplicationHolder;
import account.FirebaseBridge;
import account.FirebaseInitHelper;
import account.SdkInitCallback;
import account.SdkInitManager;
import account.TrackingListener;

public class FirebaseHandler {

    static {
        SdkInitManager.getInstance().addInitCallback(new SdkInitCallback() {
            @Override
            public void onInitialized() {
                // FirebaseBridge gets the application before FirebaseInitHelper runs; the failure
                // callback below does neither.
                FirebaseBridge.init(ApplicationHolder.getApplication());
                FirebaseInitHelper.init();
            }

            @Override
            public void onInitFailed() {

            }
        });
        SdkInitManager.getInstance().registerTrackingListener(new TrackingListener() {
            @Override
            public void onEvent(String name, Bundle params) {
                FirebaseBridge.logEvent(name, params);
            }

            @Override
            public void onRevenue(double amount, String currency) {
                FirebaseBridge.logPurchase(amount, currency);
            }
        });
    }

}
