/*
 * Runs the SDK's start-up and login flow under Robolectric as a game would. The class setup starts
 * a local PlatformServer unless the example.server property is "false" and loads the sign-in
 * services class. The test waits for the start-up log and drains the main looper. If the SDK
 * reports itself initialised, it builds a plain Activity, registers a printing PlatformCallback
 * with PlatformMgr and asks for the login view. It then checks whether a dialog ended up showing.
 */
package com.zenbevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.Log;

import com.zenbevio.platform.MyApplication;
import com.zenbevio.platform.PlatformCallback;
import com.zenbevio.platform.PlatformMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import account.SdkPreferences;
import server.PlatformServer;

/**
 * The example: does Unity's part under Robolectric, the Android host. The app starts against the
 * platform server stand-in, a plain Activity stands for the Unity player, PlatformMgr gets a
 * callback that prints each message, and ShowLoginView opens the login dialog.
 * Run: mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * Null when the example.server property is "false", so stopServer only stops a server that
     * this class started.
     */
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (!"false".equals(System.getProperty("example.server"))) {
            server = PlatformServer.start(8790);
        }
        // Loading the class by name runs its static initialisation before the test starts.
        Class.forName("signin.SignInServices");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void run() throws Exception {
        // Polls every 50 ms for up to 15 seconds until something is logged under the "w1_unity"
        // tag, and continues anyway when the time runs out.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowLog.getLogsForTag("w1_unity").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Runs the tasks queued on the main looper, so callbacks posted during start-up have
        // happened before the state is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SDK initialised: " + MyApplication.isInit());
        System.out.println("config from the server: productIds=" + SdkPreferences.getString("productIds")
                + ", cafeUrl=" + SdkPreferences.getString("cafeUrl"));
        // Without a successful start-up there is nothing to log in to, so the test ends here
        // without failing.
        if (!MyApplication.isInit()) {
            return;
        }
        Activity unityPlayer = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback has to be registered before ShowLoginView so that the messages the login
        // produces reach it.
        PlatformMgr.init(new PlatformCallback() {
            @Override
            public void onCallback(String funName, String msg) {
                System.out.println("Unity got " + funName + ": " + msg);
            }
        });
        System.out.println("Unity player: " + unityPlayer.getClass().getName() + ", app id " + PlatformMgr.GetAppId());
        PlatformMgr.ShowLoginView();
        // The login view is shown through posted tasks, so the looper must be drained before
        // asking ShadowDialog for the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("login dialog showing: " + (dialog != null && dialog.isShowing()));
        Log.i("example", "done");
    }
}
