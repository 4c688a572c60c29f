/*
 * Before each test it waits for SDK init and clears the current user, the login flag, the account
 * name and the store. It then registers a PlatformMgr callback that records every Unity message in
 * unity, and sets up a fresh activity. One PlatformServer is started for all subclasses. After
 * each test its config is reset to the copy taken at first start, so tests may change config
 * freely.
 */
package com.zenbevio.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.quatetia.ui.LoginDialogListener;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import account.EventTracker;
import account.SdkInitManager;
import account.ViewLocator;
import server.PlatformServer;
import signin.SignInServices;

/**
 * The app started by Robolectric against the platform server stand-in, a plain activity standing
 * for the Unity player, and PlatformMgr's callback recorded as Unity would get it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {
    /**
     * Static and started only while null, so subclasses share one server on port 8790; PaymentTest
     * may replace it on the same port.
     */
    protected static PlatformServer server;
    private static Map<String, String> defaultConfig;

    /** Each message Unity got, as "funName msg". */
    protected final List<String> unity = new CopyOnWriteArrayList<>();
    protected ActivityController<Activity> controller;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = PlatformServer.start(8790);
            // Copy that restoreServer puts back after every test.
            defaultConfig = new HashMap<>(server.config);
            Class.forName(SignInServices.class.getName());
        }
    }

    @Before
    public void startGame() throws Exception {
        // SDK init logs under w1_unity, so a first log there is the sign init is done.
        waitFor("SDK init", () -> !ShadowLog.getLogsForTag("w1_unity").isEmpty());
        EventTracker.getInstance().setCurrentUser(null);
        ((LoginDialogListener) SdkInitManager.getInstance().getLoginListener()).setLoginInProgress(false);
        SignInServices.accountName = null;
        BillingClient.reset();
        // Registered before the activity is set up, so messages sent during setup are recorded
        // too.
        PlatformMgr.init((funName, msg) -> unity.add(funName + " " + msg));
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreServer() {
        server.config.clear();
        server.config.putAll(defaultConfig);
    }

    /** Runs the main looper until the condition holds; background replies get 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper so posted work runs, then tests the condition before
        // the deadline. A condition already true returns at once; otherwise it fails after 10 s
        // with "timed out waiting for" plus what.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected void waitForUnity(String fragment) throws InterruptedException {
        waitFor("Unity message " + fragment, () -> unity.stream().anyMatch(m -> m.contains(fragment)));
    }

    protected static View find(Dialog dialog, String idName) {
        return ViewLocator.findView(dialog.getWindow().getDecorView(), idName);
    }
}
