/*
 * Checks the SDK's service calls other than payment: server popups shown as AlertDialogs, the ODM
 * answer, pages opened by intent, VIP message counts, translation, and the runtime and exact-alarm
 * permission flows. Results come back either as Unity messages recorded by the base class or
 * through callbacks that append to got. Tests wait with waitFor where a server reply is involved
 * and assert at once where the answer comes back synchronously.
 */
package com.zenbevio.platform;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.util.permission.PermissionCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import account.EventTracker;

public class ServicesTest extends PlatformTestBase {
    /**
     * Thread-safe because server replies may land on background threads.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    private static String user() throws Exception {
        // nanoTime gives each call a new id, so server state set for one user, such as blocked or
        // vipCounts, can't match another test's user.
        String id = "svc" + System.nanoTime();
        EventTracker.getInstance().setCurrentUser(new SdkUser(new JSONObject().put("accountId", id).put("token", "t")));
        return id;
    }

    /**
     * Messages of all AlertDialogs shown so far in the test, in show order.
     */
    private static List<String> popups() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .map(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage())).collect(Collectors.toList());
    }

    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            got.add("granted");
        }

        @Override
        public void onPermissionDenied() {
            got.add("denied");
        }
    };

    @Test
    public void popupListShowsEachPopupOfTheLevel() throws Exception {
        // Level 1 as a list shows two popups, one per server entry.
        PlatformMgr.PopupList("{\"level\":\"1\",\"funcType\":\"list\"}");
        waitFor("popups", () -> popups().size() == 2);
        assertEquals(List.of("Welcome to the game", "Double rewards this weekend"), popups());
    }

    @Test
    public void popupSingleShowsThatTypeAndOtherRequestsNothing() throws Exception {
        PlatformMgr.PopupList("{\"level\":\"1\",\"funcType\":\"all\"}");
        PlatformMgr.PopupList("{\"level\":\"1\",\"funcType\":\"single\"}");
        PlatformMgr.PopupList("{\"funcType\":\"list\"}");
        PlatformMgr.PopupList("{\"level\":1,\"funcType\":\"single\",\"popType\":\"event\"}");
        // Waits only for the first popup; at that point the one shown is the event popup requested
        // with a numeric level and popType, not from the "all", plain "single" or level-less list
        // requests.
        waitFor("popup", () -> !popups().isEmpty());
        assertEquals(List.of("Double rewards this weekend"), popups());
    }

    @Test
    public void odmAnswerReachesUnity() throws Exception {
        // A user on the server's blocked list gets result "true"; after removal the same call
        // gives "false".
        String id = user();
        server.blocked.add(id);
        PlatformMgr.ShowOdmService();
        waitForUnity("odmAuth");
        assertEquals(List.of("odmAuth {\"result\":\"true\"}"), unity);
        server.blocked.remove(id);
        unity.clear();
        PlatformMgr.ShowOdmService();
        waitForUnity("odmAuth");
        assertEquals(List.of("odmAuth {\"result\":\"false\"}"), unity);
    }

    @Test
    public void vipCafeAndFeedbackOpenTheirPages() {
        // Each call opens its page synchronously as ACTION_VIEW with the URL under the matching
        // server config key, and the NEW_TASK flag set.
        Runnable[] calls = {QuatetiaSDK::openVipCustomerService, QuatetiaSDK::showCafe, QuatetiaSDK::showFeedback};
        String[] keys = {"vipCustomerServiceUrl", "cafeUrl", "feedbackUrl"};
        for (int i = 0; i < 3; i++) {
            calls[i].run();
            String key = keys[i];
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(server.config.get(key), intent.getDataString());
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void vipMessageCountReachesTheCallbackOnlyWithAUser() throws Exception {
        // Set while no user is current: by the time the count arrives, this callback has added
        // nothing. Setting it again after user() fetches that user's count, 3, from the server.
        QuatetiaSDK.setVipCustomerServiceMessageCallback(count -> got.add("none " + count));
        server.vipCounts.put(user(), 3);
        QuatetiaSDK.setVipCustomerServiceMessageCallback(count -> got.add("user " + count));
        waitFor("count", () -> !got.isEmpty());
        assertEquals(List.of("user 3"), got);
    }

    @Test
    public void translationOrRefusalReachesTheCallback() throws Exception {
        TranslationCallback callback = new TranslationCallback() {
            @Override
            public void onTranslated(String text) {
                got.add("text " + text);
            }

            @Override
            public void onTranslateFailed(String message) {
                got.add("failed " + message);
            }
        };
        QuatetiaSDK.translate("demo-key", "demo-secret", "hello", callback);
        // Waiting for each answer in turn fixes the order: the demo key and secret give "[en]
        // hello", and a wrong secret gives the server's refusal message.
        waitFor("translation", () -> got.size() == 1);
        QuatetiaSDK.translate("demo-key", "wrong", "hello", callback);
        waitFor("refusal", () -> got.size() == 2);
        assertEquals(List.of("text [en] hello", "failed Wrong appKey or appSecurity"), got);
    }

    @Test
    public void grantedPermissionAnswersAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A permission already granted answers through the callback before the call returns, and
        // no activity is started for a result.
        QuatetiaSDK.requestPermission(activity, Manifest.permission.CAMERA, permissionCallback);
        assertEquals(List.of("granted"), got);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void otherPermissionIsAskedThroughTheActivityAndADenialShowsTheAlert() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Round one denies and round two grants. The request passes the application context, yet
        // the permission request is started for a result from the test's activity. The result is
        // fed back there with receiveResult, and the idle delivers it to the callback.
        for (int result : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            QuatetiaSDK.requestPermission(RuntimeEnvironment.getApplication(), Manifest.permission.CAMERA, permissionCallback);
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(List.of("denied", "granted"), got);
        // The denial showed "Permission needed"; its positive button opens this app's details
        // settings.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission needed", String.valueOf(shadowOf(alert).getTitle()));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void exactAlarmPermissionGrantedOrSettingsOpened() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // When exact alarms may be scheduled, granted is reported at once. Otherwise denied is
        // reported and the REQUEST_SCHEDULE_EXACT_ALARM settings page is opened.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        QuatetiaSDK.requestScheduleExtraAlarmPermission(context, alarms, "", permissionCallback);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        QuatetiaSDK.requestScheduleExtraAlarmPermission(context, alarms, "", permissionCallback);
        assertEquals(List.of("granted", "denied"), got);
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
