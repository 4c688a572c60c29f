/*
 * Loading this class initializes the Google token and registers a new LoginDialogListener.
 * loginType is set by presenter actions and read when a login reply succeeds.
 */
package com.quatetia.ui;

import account.LoginType;
import account.SdkInitManager;

public class LoginDialogHandler {

    public enum ThirdPartyType {
        facebook, google, naver, huawei, oppo, qoo;
    }

    static LoginType loginType;

    static {
        SdkInitManager.getInstance().initGoogleToken();
        SdkInitManager.getInstance().registerLoginListener(new LoginDialogListener());
    }
}
