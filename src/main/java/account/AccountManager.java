/*
 * Implements the SDK's public operations on top of a shared request helper. init records the
 * client id and starts ApplicationHolder, then loads optional module classes by name. It then
 * sends an "init" request, and on success copies the returned config into SdkPreferences, after
 * which price lookups and other features read it from there. Most services call userRequest, which
 * adds the current account id, and send their requests through Reply subclasses that receive
 * either the data or a failure message. Login entry points, dialogs and popups are posted through
 * HandlerUtil. Payments always go to the first registered payment channel.
 */
package account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.mod.interf.ModTppCallback;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.network.LoginRequests;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's work behind QuatetiaSDK: start-up, login entry points, events, payments and the
 * platform server's services.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();
    /**
     * Each class is loaded by name in init so that its static initialisation runs. A class that is
     * absent is logged and skipped, so any subset of these can be packaged.
     */
    private static final String[] MODULES = {
            "com.quatetia.firebase.FirebaseHandler",
            "com.quatetia.gpay.GpHandler",
            "com.quatetia.kr_account.KrAccountHandler",
            "com.quatetia.ui.LoginDialogHandler",
            "com.quatetia.wordsmasking.WordsMasking",
    };

    /**
     * Maps a product id to {"price", "currency"}. It is filled by price callbacks that can arrive
     * after init has returned, and getProductInfoMap hands out this live map rather than a copy.
     */
    private final Map<String, Map<String, String>> productInfoMap = new ConcurrentHashMap<>();
    private String clientId;
    private AccountListener accountListener;
    private PaymentListener paymentListener;
    private OdmServiceCallback odmServiceCallback;
    /**
     * Set when an external payment page is opened and cleared by the next onResume, which reports
     * otherPaymentFinish once. It is volatile because it is written in a callback and read from a
     * lifecycle callback.
     */
    private volatile boolean otherPaymentOpen;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * ApplicationHolder.init must run before the request so that lifecycle events and activity
     * lookups work from the start. The listener is told last, after preferences, init callbacks
     * and price queries are in place.
     */
    public void init(Application application, String clientId, final InitializeListener listener) {
        this.clientId = clientId;
        ApplicationHolder.init(application);
        for (String module : MODULES) {
            try {
                Class.forName(module);
            } catch (ClassNotFoundException e) {
                SdkLogger.log("module not included: " + module);
            }
        }
        send(LoginRequests.request("init", "clientId", clientId, "deviceId", getDeviceId()), new Reply() {
            @Override
            void onData(JSONObject config) {
                // Every config value is stored as a string; optString turns numbers and booleans
                // into text, for example 3 becomes "3".
                for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                    String key = it.next();
                    SdkPreferences.putString(key, config.optString(key));
                }
                for (SdkInitCallback callback : SdkInitManager.getInstance().getInitCallbacks()) {
                    callback.onInitialized();
                }
                // This must follow the copy loop, because loadProductPrices reads "productIds"
                // from the preferences just written.
                loadProductPrices();
                if (listener != null) {
                    listener.onInitializeSuccess();
                }
            }

            @Override
            void onFailed(String message) {
                for (SdkInitCallback callback : SdkInitManager.getInstance().getInitCallbacks()) {
                    callback.onInitFailed();
                }
                if (listener != null) {
                    listener.onInitializeFailure(message);
                }
            }
        });
    }

    private void loadProductPrices() {
        List<PaymentChannel> channels = SdkInitManager.getInstance().getPaymentChannels();
        String ids = SdkPreferences.getString("productIds");
        // With no channel or no configured ids nothing is queried, and productInfoMap stays empty.
        if (channels.isEmpty() || TextUtils.isEmpty(ids)) {
            return;
        }
        // Ids are comma-separated and trimmed, so "gem1, gem2" queries "gem1" and "gem2" on the
        // first channel only. Results are stored under the same trimmed key.
        for (final String productId : ids.split(",")) {
            channels.get(0).queryPrice(productId.trim(), new PriceCallback() {
                @Override
                public void onResult(String currency, String price) {
                    Map<String, String> info = new HashMap<>();
                    info.put("price", price);
                    info.put("currency", currency);
                    productInfoMap.put(productId.trim(), info);
                }
            });
        }
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * This installation's id, made once and kept.
     */
    public String getDeviceId() {
        // The first call stores a random UUID, and later calls return that stored value, so the id
        // stays the same while the preferences keep it.
        String deviceId = SdkPreferences.getString("deviceId");
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            SdkPreferences.putString("deviceId", deviceId);
        }
        return deviceId;
    }

    public Map<String, Map<String, String>> getProductInfoMap() {
        return productInfoMap;
    }

    public AccountListener getAccountListener() {
        return accountListener;
    }

    public void setAccountListener(AccountListener accountListener) {
        this.accountListener = accountListener;
    }

    /**
     * Only channels already in the list at this call get the listener.
     */
    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
        for (PaymentChannel channel : SdkInitManager.getInstance().getPaymentChannels()) {
            channel.setListener(paymentListener);
        }
    }

    public void setOdmServiceCallback(OdmServiceCallback odmServiceCallback) {
        this.odmServiceCallback = odmServiceCallback;
    }

    public void setVipCustomerServiceMessageCallback(final VipCustomerServiceMessageCallback callback) {
        // With no logged-in user no request is sent and the callback is never called.
        if (EventTracker.getInstance().getCurrentUser() != null) {
            send(userRequest("vip-message"), new Reply() {
                @Override
                void onData(JSONObject data) {
                    callback.onMessageCount(data.optInt("count"));
                }
            });
        }
    }

    // ---- login entry points

    public boolean hasBoundAccount() {
        return SdkInitManager.getInstance().getLoginListener().hasLoginEmail();
    }

    /**
     * Both flags are passed through unchanged to the login listener. autoLogin uses (false, false)
     * and showLoginView uses (true, false), both behind the agreement. showBindDialog uses (true,
     * true) and showAccountCenter uses (false, false), both without it.
     */
    public void autoLogin() {
        loginAfterAgreement(false, false);
    }

    public void showLoginView() {
        loginAfterAgreement(true, false);
    }

    public void showBindDialog() {
        login(true, true);
    }

    public void showAccountCenter() {
        login(false, false);
    }

    private void loginAfterAgreement(final boolean check, final boolean show) {
        final LoginFlow flow = SdkInitManager.getInstance().getConfirmDialog();
        // Without a confirm dialog configured the login starts at once. Otherwise it starts only
        // from the agreement's confirm, so if the player never confirms, no login happens.
        if (flow == null) {
            login(check, show);
            return;
        }
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                flow.showAgreement(new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        login(check, show);
                    }
                });
            }
        });
    }

    private void login(final boolean check, final boolean show) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                SdkInitManager.getInstance().getLoginListener().login(check, show);
            }
        });
    }

    public void logout() {
        // The user and the saved user are cleared before the listener hears didLogout, so the
        // listener already sees no current user.
        EventTracker.getInstance().logout();
        if (accountListener != null) {
            accountListener.didLogout();
        }
    }

    // ---- events

    public void logEvent(String id, Map<String, ?> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Object value = entry.getValue();
            // Integer and Long are checked before the general Number case so they keep their
            // integer types. Other numbers such as a float speed of 1.5 become the double 1.5. A
            // null value becomes the string "null".
            if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else {
                bundle.putString(entry.getKey(), String.valueOf(value));
            }
        }
        // The same bundle goes to every tracking listener registered in SdkInitManager.
        for (TrackingListener listener : SdkInitManager.getInstance().getTrackingListeners()) {
            listener.onEvent(id, bundle);
        }
    }

    public void trackEvent2(String eventId, Map<String, Object> args) {
        // Unlike logEvent, this goes to the platform server with the account id. The base Reply
        // only logs a failure.
        send(userRequest("event", "eventId", eventId, "args", new JSONObject(args)), new Reply());
    }

    public void createGameRole(String serverId, String playerId) {
        logEvent("createGameRole", params("serverId", serverId, "playerId", playerId));
    }

    public void enterGame(String serverId, String playerId, int level) {
        logEvent("enterGame", params("serverId", serverId, "playerId", playerId, "level", level));
    }

    public void selectGameServer(String gameName, String serverId) {
        logEvent("selectGameServer", params("gameName", gameName, "serverId", serverId));
    }

    public void roleLevelUpgrade(int roleLevel) {
        logEvent("roleLevelUpgrade", params("level", roleLevel));
    }

    public void onGameResourceLoading(String url, String cacheFile, long start, long end, float speed) {
        logEvent("onGameResourceLoading", params("url", url, "cacheFile", cacheFile, "start", start, "end", end, "speed", speed));
    }

    public void onGameResourceLoadError(String url) {
        logEvent("onGameResourceLoadError", params("url", url));
    }

    /**
     * Arguments alternate between key and value, for example ("level", 5) gives {level=5}. Keys
     * must be Strings, an odd count throws ArrayIndexOutOfBoundsException, and a repeated key
     * keeps its last value.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    // ---- payments

    public void payment(PaymentParam param) {
        List<PaymentChannel> channels = SdkInitManager.getInstance().getPaymentChannels();
        // With no payment channel the payment listener, if set, gets setupHelperFailed and nothing
        // else happens.
        if (channels.isEmpty()) {
            if (paymentListener != null) {
                paymentListener.setupHelperFailed("no payment channel");
            }
            return;
        }
        channels.get(0).pay(param);
    }

    /**
     * Lets the player choose the store or the other (TPP) payment page.
     */
    public void tppChangePayment(final PaymentParam param) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ApplicationHolder.getActivity();
                // A one-element array lets the item click listener change the selection from
                // inside the anonymous class. Index 0, the store, is preselected and is used if
                // the player confirms without choosing.
                final int[] choice = {0};
                new AlertDialog.Builder(activity)
                        .setTitle(DialogThemes.getResId(activity, "quatetia_payment_select_msg"))
                        .setSingleChoiceItems(new CharSequence[]{
                                DialogThemes.getString(activity, "quatetia_payment_option_store"),
                                DialogThemes.getString(activity, "quatetia_payment_option_other")}, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        choice[0] = which;
                                    }
                                })
                        .setPositiveButton(DialogThemes.getResId(activity, "quatetia_payment_option_confirm"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choice 0 takes the normal store payment. Any other
                                        // choice fetches the external page's url, and only a
                                        // non-empty url sets otherPaymentOpen and opens it. Cancel
                                        // does nothing.
                                        if (choice[0] == 0) {
                                            payment(param);
                                            return;
                                        }
                                        getTppUrl(param, new ModTppCallback() {
                                            @Override
                                            public void urlCallBack(String url) {
                                                if (!TextUtils.isEmpty(url)) {
                                                    otherPaymentOpen = true;
                                                    openUrl(url);
                                                }
                                            }
                                        });
                                    }
                                })
                        .setNegativeButton(DialogThemes.getResId(activity, "quatetia_payment_option_cancel"), null)
                        .show();
            }
        });
    }

    /**
     * The game's activity is back after the other payment page.
     */
    void onResume() {
        // Only the first resume after the external page reports otherPaymentFinish, because the
        // flag is cleared before the listener is called.
        if (otherPaymentOpen) {
            otherPaymentOpen = false;
            if (paymentListener != null) {
                paymentListener.otherPaymentFinish();
            }
        }
    }

    public void getTppUrl(PaymentParam param, final ModTppCallback callback) {
        JSONObject body;
        try {
            // The body is built from the string form of param.toJSON(), and accountId is added to
            // that new object.
            body = new JSONObject(param.toJSON().toString());
            body.put("accountId", accountId());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        send(new HttpRequest("tpp-url", body), new Reply() {
            @Override
            void onData(JSONObject data) {
                callback.urlCallBack(data.optString("url"));
            }

            @Override
            void onFailed(String message) {
                // A failure is reported as "", which is the same empty url that tppChangePayment
                // ignores.
                callback.urlCallBack("");
            }
        });
    }

    public void tppMall(String areaCode) {
        String url = SdkPreferences.getString("tppMallUrl");
        // The area code is URL-encoded and appended as a query, giving tppMallUrl + "?areaCode=" +
        // the encoded code. With no url configured, openUrl receives null and only logs.
        openUrl(TextUtils.isEmpty(url) ? null : url + "?areaCode=" + Uri.encode(areaCode));
    }

    // ---- services

    public void popupList(String level) {
        popupSingle(level, "");
    }

    public void popupSingle(String level, String popType) {
        send(userRequest("popup", "level", level, "popType", popType), new Reply() {
            @Override
            void onData(JSONObject data) {
                final JSONArray popups = data.optJSONArray("popups");
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each popup becomes its own message dialog on the current activity. A
                        // missing "popups" array shows nothing.
                        for (int i = 0; popups != null && i < popups.length(); i++) {
                            DialogHelper.showMessage(ApplicationHolder.getActivity(), popups.optJSONObject(i).optString("message"));
                        }
                    }
                });
            }
        });
    }

    public void showCafe() {
        openUrl(SdkPreferences.getString("cafeUrl"));
    }

    public void showFeedback() {
        openUrl(SdkPreferences.getString("feedbackUrl"));
    }

    public void openVipCustomerService() {
        openUrl(SdkPreferences.getString("vipCustomerServiceUrl"));
    }

    public void showOdmService() {
        send(userRequest("odm"), new Reply() {
            @Override
            void onData(JSONObject data) {
                // When no callback has been set, the answer is dropped.
                if (odmServiceCallback != null) {
                    odmServiceCallback.odmHandleBlock(data.optBoolean("block"));
                }
            }
        });
    }

    public void translate(String appKey, String appSecurity, String content, final TranslationCallback callback) {
        // The target language is the device's default locale language at the time of the call.
        send(LoginRequests.request("translate", "appKey", appKey, "appSecurity", appSecurity, "content", content,
                "language", Locale.getDefault().getLanguage()), new Reply() {
            @Override
            void onData(JSONObject data) {
                callback.onTranslated(data.optString("text"));
            }

            @Override
            void onFailed(String message) {
                callback.onTranslateFailed(message);
            }
        });
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            SdkLogger.log("no url configured");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The intent is started from the Application context, not from an Activity, and that
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationHolder.getApplication().startActivity(intent);
    }

    /**
     * The current user's account id, or "" with no user.
     */
    public static String accountId() {
        SdkUser user = EventTracker.getInstance().getCurrentUser();
        return user == null ? "" : user.getAccountId();
    }

    /**
     * A request of the current account with more name, value pairs.
     */
    private static HttpRequest userRequest(String action, Object... pairs) {
        // Puts "accountId" and its value in front of the caller's pairs. For example,
        // userRequest("popup", "level", "3") sends the pairs accountId, <id>, level, 3.
        Object[] all = new Object[pairs.length + 2];
        all[0] = "accountId";
        all[1] = accountId();
        System.arraycopy(pairs, 0, all, 2, pairs.length);
        return LoginRequests.request(action, all);
    }

    private static void send(HttpRequest request, Reply reply) {
        // The listener is attached before start so that no response can arrive without it.
        request.setListener(reply);
        request.start();
    }

    /**
     * A platform server answer: data on resultCode 200, else the message.
     */
    static class Reply implements JsonResponseListener {
        @Override
        public void onStart(HttpRequest request) {
        }

        @Override
        public void onResponse(HttpRequest request, JSONObject object) {
            // Only resultCode 200 counts as success, and a missing "data" object becomes an empty
            // one, so onData never gets null. Any other code passes the server's "message" to
            // onFailed.
            if (object.optInt("resultCode") == 200) {
                JSONObject data = object.optJSONObject("data");
                onData(data == null ? new JSONObject() : data);
            } else {
                onFailed(object.optString("message"));
            }
        }

        @Override
        public void onError(HttpRequest request, Exception e) {
            // Transport errors go to the same onFailed path as server rejections.
            onFailed(e.getLocalizedMessage());
        }

        void onData(JSONObject data) {
        }

        void onFailed(String message) {
            SdkLogger.log("request failed: " + message);
        }
    }
}
