/*
 * Loading this class registers a fresh KrAccountLoginFlow with SdkInitManager, alongside an init
 * callback whose success and failure handlers do nothing.
 */
package com.quatetia.kr_account;

import account.SdkInitCallback;
import account.SdkInitManager;

public class KrAccountHandler {

    static {
        SdkInitManager.getInstance().addInitCallback(new SdkInitCallback() {
            @Override
            public void onInitialized() {

            }

            @Override
            public void onInitFailed() {

            }
        });
        SdkInitManager.getInstance().registerLoginFlow(new KrAccountLoginFlow());
    }

}
