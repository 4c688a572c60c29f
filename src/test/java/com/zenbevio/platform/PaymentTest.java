/*
 * Drives PlatformMgr.Pay and the other payment calls against the shared BillingClient store and
 * PlatformServer. Each test then checks the payResult messages Unity received, which purchase
 * tokens the store still holds unconsumed, and the purchase events Firebase logged. A paid but
 * unverified purchase is made by stopping the server during a pay and restarting it on the same
 * port. Tests then make the SDK verify it again through activity create or resume. Each test
 * relies on the base class having emptied the store and installed the Unity recorder.
 */
package com.zenbevio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.SdkUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import account.EventTracker;
import account.SdkInitManager;
import account.SdkLogger;
import account.SdkPreferences;
import server.PlatformServer;

public class PaymentTest extends PlatformTestBase {
    /**
     * Exact recorded form: funName, a space, then the JSON; key order inside the JSON must match
     * what the SDK sends or assertEquals fails.
     */
    private static final String START = "payResult {\"code\":\"paymentStart\",\"productId\":\"gem\"}";
    private static final String SUCCESS = "payResult {\"code\":\"paymentSuccess\",\"productId\":\"gem\"}";
    /**
     * pay splices this in before the closing brace, hence the leading comma; pay("") sends the
     * request with no extra field.
     */
    private static final String EXTRA = ",\"extra\":\"order-1\"";

    private static void pay(String extra) {
        PlatformMgr.Pay("{\"productId\":\"gem\",\"price\":\"0.99\",\"currency\":\"USD\",\"level\":\"5\"" + extra + "}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sellGem(boolean approve) {
        BillingClient.addProduct("gem", 990000, "USD");
        BillingClient.setApprovePurchases(approve);
    }

    /** The purchase tokens the store still holds (not consumed). */
    private static List<String> owned() {
        // The store answers synchronously, so tokens is filled before it is returned.
        List<String> tokens = new ArrayList<>();
        BillingClient.newBuilder(null).build().queryPurchasesAsync(null, (r, list) -> list.forEach(p -> tokens.add(p.getPurchaseToken())));
        return tokens;
    }

    private static String opened() throws InterruptedException {
        // The page opens only after a background server reply, so the wait uses peek, which leaves
        // the intent queued; getNext then takes it so a later call sees the next one.
        waitFor("an opened page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** A paid purchase whose pay-verify could not reach the server: Unity got paymentFailed. */
    private void leftover() throws Exception {
        // The store must approve gem, else nothing stays owned and the size check fails. With the
        // server stopped, pay-verify fails after payment and the purchase stays unconsumed. The
        // finally restarts on the same port so server.base() holds even if the wait times out, and
        // clearing unity leaves callers only later messages.
        int port = server.port();
        server.stop();
        try {
            pay(EXTRA);
            waitForUnity("paymentFailed");
        } finally {
            server = PlatformServer.start(port);
        }
        assertEquals(1, owned().size());
        unity.clear();
    }

    /** The purchase events Firebase got. */
    private static List<String> purchases() {
        return FirebaseAnalytics.getInstance(null).events.stream().filter(e -> e.startsWith("purchase ")).toList();
    }

    @Test
    public void payThroughTheStoreSucceedsConsumesAndReportsRevenue() throws Exception {
        FirebaseAnalytics.getInstance(null).events.clear();
        SdkLogger.enableDebug();
        BillingClient.addProduct("gem", 2500000, "EUR");
        BillingClient.setApprovePurchases(true);
        pay(EXTRA);
        waitForUnity("paymentSuccess");
        assertEquals(List.of(START, SUCCESS), unity);
        assertTrue(owned().isEmpty());
        assertEquals(1, purchases().size());
        // 2500000 micros gives value 2.5 in EUR, so revenue comes from the store's price, not the
        // request's 0.99 USD; Bundle key order isn't fixed, hence both orders are matched.
        assertTrue(purchases().get(0), purchases().get(0).matches("purchase Bundle\\[\\{(value=2\\.5, currency=EUR|currency=EUR, value=2\\.5)}]"));

        leftover();
        // With the leftover's token marked as already used on the server, the re-verify on resume
        // is refused.
        server.purchaseTokens.add(owned().get(0));
        controller.pause().resume();
        waitFor("the refusal", () -> ShadowLog.getLogsForTag("QuatetiaSDK").stream()
                .anyMatch(l -> l.msg.equals("pay-verify failed: Purchase token already used")));
        BillingClient.setApprovePurchases(false);
        pay(EXTRA);
        waitForUnity("paymentFailed");
        // The refused purchase stays unconsumed, and neither the refusal nor the canceled pay adds
        // a purchase event.
        assertEquals(1, owned().size());
        assertEquals(1, purchases().size());
    }

    @Test
    public void unknownUnpaidOrIncompletePaysFail() throws Exception {
        pay(EXTRA);
        waitForUnity("paymentFailed");
        sellGem(false);
        pay(EXTRA);
        // Each failed pay yields a paymentStart and a paymentFailed, so the two pays make four
        // messages.
        waitFor("two failures", () -> unity.size() == 4);
        // Without the extra field nothing reaches Unity by the time pay returns: the list still
        // holds only the four earlier messages.
        pay("");
        assertEquals(List.of(START, "payResult {\"result\":\"product not found: gem\",\"code\":\"paymentFailed\"}",
                START, "payResult {\"result\":\"canceled\",\"code\":\"paymentFailed\"}"), unity);
    }

    @Test
    public void choiceDialogOnlyWithBothFlagsOffersStoreAndOther() throws Exception {
        sellGem(true);
        SdkPreferences.putString("isOpenChangePay", "1");
        SdkPreferences.putString("trackingOpenVersion", "1");
        // With trackingOpenVersion 1 no choice dialog appears even though isOpenChangePay is 1,
        // and the purchase goes straight to the store.
        pay(EXTRA);
        waitForUnity("paymentSuccess");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SdkPreferences.putString("trackingOpenVersion", "2");
        unity.clear();
        pay(EXTRA);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(unity.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForUnity("paymentSuccess");
        assertEquals(List.of(START, SUCCESS), unity);

        unity.clear();
        pay(EXTRA);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 picks the other payment; the page gets an empty accountId because no user is set,
        // and level 5 from the request.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(server.base() + "page/tpp?accountId=&level=5", opened());
        assertTrue(unity.isEmpty());
        controller.pause().resume();
        assertEquals(List.of("payResult {\"code\":\"otherPaymentFinish\"}"), unity);
    }

    @Test
    public void productPriceMapHasTheStorePrices() throws Exception {
        BillingClient.addProduct("gem_small", 1990000, "USD");
        server.config.put("productIds", "gem_small,gem_none");
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().onCreate();
        waitFor("re-init", () -> !ShadowLog.getLogsForTag("w1_unity").isEmpty());
        // Read at once with no wait, from prices fetched during the re-init. Each value is a JSON
        // string: 1990000 micros gives "1.99", and gem_none, absent from the store, gets empty
        // price and currency.
        PlatformMgr.GetProductPriceMap();
        JSONObject infos = new JSONObject(unity.get(0).substring("productsInfos ".length()));
        assertEquals("{\"price\":\"1.99\",\"currency\":\"USD\"}", infos.getString("gem_small"));
        assertEquals("{\"price\":\"\",\"currency\":\"\"}", infos.getString("gem_none"));
    }

    @Test
    public void tppUrlOnlyWhenTppIsOnAndTppMall() throws Exception {
        EventTracker.getInstance().setCurrentUser(new SdkUser(new JSONObject("{\"accountId\":\"42\"}")));
        PlatformMgr.OpenTppUrl(7);
        assertEquals(server.base() + "page/tpp?accountId=42&level=7", opened());
        QuatetiaSDK.tppMall("KR");
        assertEquals(server.base() + "page/tpp-mall?areaCode=KR", opened());

        SdkPreferences.putString("isOpenTPPDiscount", "0");
        ShadowLog.clear();
        PlatformMgr.OpenTppUrl(7);
        String[] url = {null};
        QuatetiaSDK.getTppUrl(null, u -> url[0] = u);
        assertEquals("", url[0]);
        assertEquals("OpenTppUrl: not tpp", ShadowLog.getLogsForTag("w1_unity").get(0).msg);
        SdkPreferences.putString("tppMallUrl", "");
        QuatetiaSDK.tppMall("JP");
        // getNextStartedActivity consumes the queue, so null shows that neither the OpenTppUrl
        // call with the discount off nor tppMall with an empty tppMallUrl opened a page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void leftoverPurchasesAreVerifiedOnCreateAndResume() throws Exception {
        sellGem(true);
        leftover();
        // A second activity's create triggers the re-verify, which now reaches the restarted
        // server and consumes the purchase.
        Robolectric.buildActivity(Activity.class).create();
        waitForUnity("paymentSuccess");
        assertTrue(owned().isEmpty());

        leftover();
        controller.pause().resume();
        waitForUnity("paymentSuccess");
        assertEquals(List.of(SUCCESS), unity);
        assertTrue(owned().isEmpty());
    }

    @Test
    public void billingIsReleasedWhenTheLastActivityIsDestroyed() throws Exception {
        assertTrue(SdkInitManager.getInstance().getPaymentChannels().get(0).isAvailable());
        // The controller's activity is the only one in this test, so destroying it makes channel 0
        // unavailable.
        controller.pause().stop().destroy();
        assertFalse(SdkInitManager.getInstance().getPaymentChannels().get(0).isAvailable());
    }
}
