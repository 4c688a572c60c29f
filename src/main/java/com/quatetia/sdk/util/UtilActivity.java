package com.quatetia.sdk.util;

public class UtilActivity {
    /**
     * The names under which sign-in channels are registered with SdkInitManager.
     */
    public enum LoginChannel {
        FBLogin, GoogleLogin, HwLogin, QooLogin, NaverLogin
    }
}
