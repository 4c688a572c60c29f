/*
 * Robolectric tests of event tracking and chat word masking. TrackEvent's JSON arguments must
 * reach every tracking listener, Firebase and the server with their types intact, and game and
 * login steps must become Firebase events. A failed SDK init must warn or leave Firebase
 * collection off as the masking setup requires, and the masking word file must be fetched per
 * version and fetched again after a failure. Masked chat must be answered as OnFiltered or
 * OnShielded. reinit reruns the application's onCreate and waits for the next w1_unity log, so
 * preferences set before it are read by a fresh init.
 */
package com.zenbevio.platform;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.wordsmasking.WordsMasking;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import account.SdkInitManager;
import account.SdkLogger;
import account.SdkPreferences;
import account.TrackingListener;
import server.PlatformServer;

public class EventsMaskingTest extends PlatformTestBase {
    /**
     * Its events list holds each logged event as the name followed by the printed Bundle, as the
     * assertions compare.
     */
    private final FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(null);

    private static void reinit() throws Exception {
        // Counting the logs that already exist makes the wait below require a new init answer
        // rather than an old one.
        int n = ShadowLog.getLogsForTag("w1_unity").size();
        RuntimeEnvironment.getApplication().onCreate();
        waitFor("SDK init", () -> ShadowLog.getLogsForTag("w1_unity").size() > n);
        waitFor("main looper", () -> true);
    }

    private static void chat(String reportUrl, String text) {
        // The report URL is stored before masking because an empty value means the message is not
        // sent for a report check.
        SdkPreferences.putString("CSAMessageReport", reportUrl);
        WordsMasking.chatMessageMasking(text);
    }

    private String lastUnity() {
        // Throws if nothing has been recorded; callers use it only after a message has arrived.
        return unity.get(unity.size() - 1);
    }

    @Test
    public void trackEventGivesTypedValuesToEveryListenerAndTheServer() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        TrackingListener mine = new TrackingListener() {
            public void onEvent(String name, Bundle b) {
                // Keys are sorted and each is written as key=Type:value, so the check does not
                // depend on Bundle order and shows each number's Java type.
                seen.add(name + " " + b.keySet().stream().sorted()
                        .map(k -> k + "=" + b.get(k).getClass().getSimpleName() + ":" + b.get(k)).toList());
            }

            public void onRevenue(double amount, String currency) {
            }
        };
        SdkInitManager.getInstance().registerTrackingListener(mine);
        try {
            firebase.events.clear();
            server.events.clear();
            // The argument types are read from the values: 5 gives Integer, 12345678901 is above
            // the int maximum of 2147483647 and gives Long, 2.5 gives Double, true gives Boolean,
            // and "x" gives String.
            PlatformMgr.TrackEvent("stage_clear", "{\"n\":5,\"big\":12345678901,\"d\":2.5,\"b\":true,\"s\":\"x\"}");
            waitFor("stage_clear", () -> server.events.size() > 0 && seen.size() > 0);
            // Malformed JSON still yields an event, just one with no arguments.
            PlatformMgr.TrackEvent("bad", "{oops");
            waitFor("bad", () -> server.events.size() > 1 && seen.size() > 1);
        } finally {
            // Removing the listener keeps it from seeing events in later tests.
            SdkInitManager.getInstance().getTrackingListeners().remove(mine);
        }
        assertEquals(List.of("stage_clear [b=Boolean:true, big=Long:12345678901, d=Double:2.5, n=Integer:5, s=String:x]",
                "bad []"), seen);
        assertEquals(List.of("stage_clear Bundle[{b=true, d=2.5, n=5, s=x, big=12345678901}]", "bad Bundle[{}]"),
                List.copyOf(firebase.events));
        List<Map<String, Object>> events = List.copyOf(server.events);
        assertEquals("stage_clear", events.get(0).get("eventId"));
        // The server reads the arguments as JSON numbers, which arrive as doubles, so 5 becomes
        // 5.0 and 12345678901 becomes 12345678901.0.
        assertEquals(Map.of("n", 5.0, "big", 12345678901.0, "d", 2.5, "b", true, "s", "x"), events.get(0).get("args"));
        // The malformed event reaches the server with an empty accountId and an empty args map.
        assertEquals(Map.of("accountId", "", "eventId", "bad", "args", Map.of()), events.get(1));
    }

    @Test
    public void gameAndLoginStepsReachFirebaseWithTheirArguments() throws Exception {
        firebase.events.clear();
        // The expected bundles pin down the key for each argument; for example, EnterGame("r1",
        // "s1", 7) yields serverId=r1, playerId=s1 and level=7.
        PlatformMgr.SelectGameServer("s1", "Server One");
        PlatformMgr.CreateRole("r1", "Hero");
        PlatformMgr.EnterGame("r1", "s1", 7);
        PlatformMgr.RoleLevelUpgrade(8);
        PlatformMgr.OnGameResLoading("t", "desc", 10L, 100L, 0.5f);
        QuatetiaSDK.cdnDownloadStart();
        QuatetiaSDK.cdnDownloadEnd();
        QuatetiaSDK.startLoadingImage();
        QuatetiaSDK.onGameResourceLoadError("http://cdn/x");
        // Showing the login view also logs loginRegisterWindowPopup with no arguments.
        PlatformMgr.ShowLoginView();
        assertEquals(List.of("selectGameServer Bundle[{gameName=s1, serverId=Server One}]",
                "createGameRole Bundle[{serverId=r1, playerId=Hero}]",
                "enterGame Bundle[{level=7, serverId=r1, playerId=s1}]",
                "roleLevelUpgrade Bundle[{level=8}]",
                "onGameResourceLoading Bundle[{cacheFile=desc, end=100, url=t, speed=0.5, start=10}]",
                "cdnDownloadStart Bundle[{}]", "cdnDownloadEnd Bundle[{}]", "startLoadingImage Bundle[{}]",
                "onGameResourceLoadError Bundle[{url=http://cdn/x}]", "loginRegisterWindowPopup Bundle[{}]"),
                List.copyOf(firebase.events));
    }

    @Test
    public void failedInitWarnsOnlyWithoutMaskingCallbacksAndLeavesFirebaseOff() throws Exception {
        // Collection is turned off and the server is stopped, so each reinit below fails.
        firebase.setAnalyticsCollectionEnabled(false);
        int port = server.port();
        server.stop();
        try {
            reinit();
            // While masking is set, a failed init shows no toast; after isSetChatMasking is
            // cleared, the next failed init shows the warning toast.
            assertNull(ShadowToast.getTextOfLatestToast());
            WordsMasking.isSetChatMasking = false;
            reinit();
            assertEquals("请注意，没有接入屏蔽词功能。集成屏蔽词后此通知即消失", ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is restarted on the same port, so later tests reach it at the same base
            // address.
            server = PlatformServer.start(port);
        }
        firebase.events.clear();
        // After the failed init, collection stays off and the event is not logged; after a
        // successful reinit it is logged again.
        QuatetiaSDK.cdnDownloadStart();
        assertEquals(List.of(), firebase.events);
        reinit();
        QuatetiaSDK.cdnDownloadStart();
        assertEquals(List.of("cdnDownloadStart Bundle[{}]"), firebase.events);
    }

    @Test
    public void wordsFileIsDownloadedForANewVersionOnlyAndAgainAfterAFailure() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "words_mask.txt");
        // Waits for the first download, which stores version "1".
        waitFor("words file", () -> file.exists() && "1".equals(SdkPreferences.getString("downloadMaskWorkJsonVersion")));
        SdkLogger.enableDebug();
        ShadowLog.clear();
        reinit();
        // A directory named words_mask.txt.part is made beside the file; while it exists, the
        // version "2" download fails, as the next wait shows.
        assertTrue(new File(file.getParent(), "words_mask.txt.part").mkdir());
        server.wordsVersion = "2";
        try {
            reinit();
            waitFor("failed download", () -> ShadowLog.getLogsForTag("QuatetiaSDK").stream().anyMatch(l -> l.msg.contains("unsuccessfully")));
            // Only one download is logged across both reinits after the log was cleared: the one
            // for the new version, not one for the unchanged "1".
            assertEquals(1, ShadowLog.getLogsForTag("QuatetiaSDK").stream().filter(l -> l.msg.startsWith("Download work")).count());
            // The failed download leaves the stored version at "1", so the next init tries again
            // and records "2".
            assertEquals("1", SdkPreferences.getString("downloadMaskWorkJsonVersion"));
            reinit();
            waitFor("download again", () -> "2".equals(SdkPreferences.getString("downloadMaskWorkJsonVersion")));
        } finally {
            // Restores version "1" for later tests.
            server.wordsVersion = "1";
        }
    }

    @Test
    public void maskedChatGoesToOnFilteredThenToOnShieldedOnceReported() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "words_mask.txt");
        // Masking needs the word file to be in place first.
        waitFor("words file", file::exists);
        String report = SdkPreferences.getString("CSAMessageReport");
        // Without a report URL the answer comes at once as OnFiltered; each masked word becomes
        // one star per letter ("BadWord" becomes seven stars, "darn" four), and the punctuation is
        // kept.
        chat("", "you BadWord, darn!");
        assertEquals("chatMask {\"result\":\"you *******, ****!\",\"code\":\"OnFiltered\"}", lastUnity());
        // a reported message is answered by its own check
        chat(report, "darn");
        // The reported message is answered only after its check, so the test waits for the second
        // engine message.
        waitFor("shielded", () -> unity.size() == 2);
        assertEquals("chatMask {\"result\":\"****\",\"code\":\"OnShielded\"}", lastUnity());
        // without a report URL nothing is checked and the flag stays
        chat("", "hi darn");
        // This third message shows that the flag persists, since it comes back as OnShielded even
        // though no report check ran.
        assertEquals("chatMask {\"result\":\"hi ****\",\"code\":\"OnShielded\"}", lastUnity());
        chat(report, "hello");
        waitFor("filtered", () -> unity.size() == 4);
        // A report check of a clean message resets the answer to OnFiltered.
        assertEquals("chatMask {\"result\":\"hello\",\"code\":\"OnFiltered\"}", lastUnity());
    }
}
