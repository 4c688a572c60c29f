/*
 * Robolectric tests of SDK start-up. The app start must initialise the SDK, copy the server's
 * config into preferences, and let ShowLoginView open the login dialog. With the server stopped, a
 * new onCreate must log an init failure to w1_unity and leave the SDK uninitialised without
 * throwing.
 */
package com.zenbevio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import account.SdkPreferences;
import server.PlatformServer;

public class InitTest extends PlatformTestBase {
    @Test
    public void appStartInitialisesTheSdkAndShowsTheLoginDialog() throws Exception {
        assertTrue(MyApplication.isInit());
        // Config values from the server are expected to be copied unchanged into SdkPreferences.
        assertEquals(server.config.get("productIds"), SdkPreferences.getString("productIds"));
        assertEquals(server.config.get("cafeUrl"), SdkPreferences.getString("cafeUrl"));
        assertEquals("2241", PlatformMgr.GetAppId());

        PlatformMgr.ShowLoginView();
        waitFor("login dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(find(dialog, "login_btn").isShown());
    }

    @Test
    public void initWithoutTheServerFailsWithoutCrashing() throws Exception {
        server.stop();
        try {
            // Clearing the log first makes the first w1_unity entry this init's answer.
            ShadowLog.clear();
            RuntimeEnvironment.getApplication().onCreate();
            waitFor("init answer", () -> !ShadowLog.getLogsForTag("w1_unity").isEmpty());
            assertEquals("Quatetia SDK init failure", ShadowLog.getLogsForTag("w1_unity").get(0).msg);
            assertFalse(MyApplication.isInit());
        } finally {
            // Restarting the server in finally keeps it running for later tests even if an
            // assertion fails.
            server = PlatformServer.start(8790);
        }
    }
}
