/*
 * Initializes the platform SDK when the process starts. It also gives static access to the
 * application context, the app id, and whether initialization reported success.
 */
package com.zenbevio.platform;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.interf.InitializeListener;

public class MyApplication extends Application {
    private static final String TAG = "w1_unity";
    private static MyApplication instance;

    public static String appId = "2241";

    public static boolean isInit() {
        return _init_succ;
    }
    public static String getAppId() {
        return appId;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * Written only by the SDK listener, so isInit reads false until onInitializeSuccess runs, and
     * again after a failure report.
     */
    private static boolean _init_succ = false;

    @Override
    public void onCreate() {
        super.onCreate();
        QuatetiaSDK.init(this, appId, new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                Log.e(TAG, "Quatetia SDK init success");
                _init_succ = true;
            }

            @Override
            public void onInitializeFailure(String s) {
                Log.e(TAG, "Quatetia SDK init failure");
                _init_succ = false;
            }
        });
        // Assigned after the init call, so getContext works only once onCreate has reached this
        // line.
        instance = this;
    }
}
