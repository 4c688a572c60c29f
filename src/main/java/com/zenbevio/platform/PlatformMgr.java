/*
 * Bridges the platform SDK and the game side through one PlatformCallback. init stores that
 * callback and registers listeners for account, payment, chat masking and a service hook. Each
 * listener turns its event into a small string map, and sendUnity serializes that map to JSON and
 * forwards it with a channel name such as login, payResult, chatMask, odmAuth or productsInfos.
 * The remaining static methods forward game calls to the SDK, parse JSON arguments on the way, or
 * do nothing. init must run before events are expected, because sendUnity drops messages while no
 * callback is stored.
 */
package com.zenbevio.platform;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.mod.interf.ModTppCallback;
import com.quatetia.wordsmasking.ChatMaskingFilterCallback;
import com.quatetia.wordsmasking.ChatMaskingShieldCallback;
import com.quatetia.wordsmasking.WordsMasking;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PlatformMgr {
    private static final String TAG = "w1_unity";
    /**
     * Shared by every listener and by the request methods that answer through sendUnity; it stays
     * null until init runs.
     */
    private static PlatformCallback m_callback;
    public static void init(PlatformCallback cb) {
        m_callback = cb;
        QuatetiaSDK.setAccountListener(new AccountListener() {
            @Override
            public void didLoginSuccess(String userNo, String token) {
                // Login, logout, bind and deletion events all share the login channel, and the
                // receiver tells them apart by the code key.
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "didLoginSuccess");
                map.put("accountId", userNo);
                map.put("token", token);
                sendUnity("login", map);
            }

            @Override
            public void didLogout() {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "didLogout");
                sendUnity("login", map);
            }

            @Override
            public void didBindSuccess(String userNo, String token) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "didBindSuccess");
                map.put("accountId", userNo);
                map.put("token", token);
                sendUnity("login", map);
            }

            @Override
            public void didAccountDeleted(String result) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "didAccountDeleted");
                map.put("result", result);
                sendUnity("login", map);
            }
        });
        QuatetiaSDK.setPaymentListener(new PaymentListener() {
            @Override
            public void setupHelperFailed(String s) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "setupHelperFailed");
                map.put("result", s);
                sendUnity("payResult", map);
            }

            @Override
            public void paymentStart(String s) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "paymentStart");
                map.put("productId", s);
                sendUnity("payResult", map);
            }

            @Override
            public void paymentFailed(String s) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "paymentFailed");
                map.put("result", s);
                sendUnity("payResult", map);
            }

            @Override
            public void paymentSuccess(String s) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "paymentSuccess");
                map.put("productId", s);
                sendUnity("payResult", map);
            }

            @Override
            public void otherPaymentFinish() {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "otherPaymentFinish");
                sendUnity("payResult", map);
            }
        });
        // Registering here sets the masking class's callback flag, which both enables
        // chatMessageMasking delivery and suppresses its warning toast on init failure.
        WordsMasking.setChatMessageMaskingCallback(new ChatMaskingFilterCallback() {
            @Override
            public void OnFiltered(String s) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "OnFiltered");
                map.put("result", s);
                sendUnity("chatMask", map);
            }
        }, new ChatMaskingShieldCallback() {
            @Override
            public void OnShielded(String s) {
                HashMap<String, String> map = new HashMap<>();
                map.put("code", "OnShielded");
                map.put("result", s);
                sendUnity("chatMask", map);
            }
        });
        InitOdm();
    }
    private static void InitOdm() {
        try {
            QuatetiaSDK.setOdmServiceCallback(new OdmServiceCallback() {
                @Override
                public void odmHandleBlock(boolean b) {
                    HashMap<String, String> map = new HashMap<>();
                    // Unlike the other channels, this message carries no code key, only result as
                    // the string "true" or "false".
                    map.put("result", b ? "true" : "false");
                    sendUnity("odmAuth", map);
                }
            });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    private static void sendUnity(String funName, HashMap<String, String> map) {
        // If building the JSON throws, msg stays "" and the callback still fires with an empty
        // payload.
        String msg = "";
        try {
            JSONObject json = new JSONObject();
            for (String key : map.keySet()) {
                json.put(key, map.get(key));
            }
            msg = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (m_callback != null) {
            m_callback.onCallback(funName, msg);
        }
    }
    public static void ShowLoginView() {
        QuatetiaSDK.showLoginView();
    }
    public static void Logout() { QuatetiaSDK.logout(); }
    public static Boolean CheckAccountBind() { return QuatetiaSDK.accountIsBinded(); }
    public static void ShowBindDialog() {
        QuatetiaSDK.showBindDialog();
    }
    public static void SelectGameServer(String serverCode, String serverName) {
        QuatetiaSDK.selectGameServer(serverCode, serverName);
    }
    public static void CreateRole(String roleCode, String roleName) {
        QuatetiaSDK.createGameRole(roleCode, roleName);
    }
    public static void EnterGame(String roleCode, String serverCode, int roleLevel) {
        QuatetiaSDK.enterGame(roleCode, serverCode, roleLevel);
    }
    public static void RoleLevelUpgrade(int roleLevel) {
        QuatetiaSDK.roleLevelUpgrade(roleLevel);
    }
    /**
     * Expects productId, extra, price, currency and level as fields of the JSON string. Price and
     * currency are renamed to amount and currencyCode, discount is fixed at 1, and time is the
     * current epoch milliseconds as a string. For example,
     * {"productId":"p1","extra":"x","price":"0.99","currency":"USD","level":"12"} becomes the same
     * values plus time and discount. A missing field makes getString throw, which is caught, so no
     * payment starts and nothing is sent back.
     */
    public static void Pay(String jsStr) {
        Log.e(TAG, "start pay");
        try {
            JSONObject data = new JSONObject(jsStr);
            JSONObject payload = new JSONObject();
            payload.put("productId", data.getString("productId"));
            payload.put("extra", data.getString("extra"));
            payload.put("amount", data.getString("price"));
            payload.put("currencyCode", data.getString("currency"));
            payload.put("time", "" + System.currentTimeMillis());
            payload.put("discount", 1);
            payload.put("level", data.getString("level"));
            QuatetiaSDK.tppChange(new PaymentParam(payload));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    public static void GetProductPriceMap() {
        Map<String, Map<String, String>> map = QuatetiaSDK.getProductInfoMap();
        if (map != null) {
            try {
                HashMap<String, String> result = new HashMap<>();
                // Each product's inner map is encoded as its own JSON string, so the outer message
                // holds JSON strings as values. For example, {"p1":{"price":"$1"}} arrives as
                // {"p1":"{\"price\":\"$1\"}"}.
                for (Iterator<String> it = map.keySet().iterator(); it.hasNext(); ) {
                    String key = it.next();
                    Map<String, String> v = map.get(key);
                    JSONObject jobj = new JSONObject();
                    for (String k1 : v.keySet()) {
                        jobj.put(k1, v.get(k1));
                    }
                    result.put(key, jobj.toString());
                }
                sendUnity("productsInfos", result);
            } catch (Exception exp) {
                exp.printStackTrace();
                // A failure or a null map still answers on productsInfos with "{}", so the caller
                // always receives a reply.
                sendUnity("productsInfos", new HashMap<String, String>());
            }
        } else {
            sendUnity("productsInfos", new HashMap<String, String>());
        }
    }
    public static void OnGameResLoading(String type, String desc, long loadSizeByte, long totalSizeByte, float percent) {
        QuatetiaSDK.onGameResourceLoading(type, desc, loadSizeByte, totalSizeByte, percent);
    }
    /**
     * Ignores path and returns false.
     */
    public static Boolean ShareImageToFB(String path) {
        return false;
    }
    public static void TrackEvent(final String eventName, final String jsStr) {
        // Parsing and both tracking calls run on a new thread, so the caller does not wait for
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, eventName + " " + jsStr);
                HashMap<String, Object> data = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(jsStr);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        data.put(key, json.opt(key));
                    }
                } catch (Exception exp) {
                    // On a parse error, the keys read so far, or none, are still tracked, because
                    // the calls below sit outside the try.
                    exp.printStackTrace();
                }
                QuatetiaSDK.trackEvent2(eventName, data);
                // The same map goes to both tracking methods, one after the other.
                QuatetiaSDK.trackEvent(eventName, data);
            }
        }).start();
    }
    /**
     * Empty body, so calls from the game side have no effect.
     */
    public static void WordMasking() {
    }
    public static void UserFeedback() {
    }
    public static void Share() {
    }
    public static String GetAppId() { return MyApplication.getAppId(); }
    public static void ShowOdmService() {
        try {
            QuatetiaSDK.showOdmService();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    public static void OpenTppUrl(int level) {
        if (QuatetiaSDK.getIsTpp()) {
            QuatetiaSDK.getTppUrl(getPaymentParam(level), new ModTppCallback() {
                @Override
                public void urlCallBack(String url) {
                    Log.w(TAG, "OpenTppUrl: " + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The activity is started from the application context rather than an
                    // activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getContext().startActivity(intent);
                }
            });
        } else {
            // When the SDK reports no third-party payment, nothing opens and nothing is sent to
            // the game side.
            Log.w(TAG, "OpenTppUrl: not tpp");
        }
    }
    /**
     * Unlike Pay, this carries only time, discount and level, with level stored as a number. If a
     * put throws, the partly filled object is still wrapped and returned.
     */
    private static PaymentParam getPaymentParam(int level) {
        JSONObject param = new JSONObject();
        try {
            param.put("time", "" + System.currentTimeMillis());
            param.put("discount", 1);
            param.put("level", level);
        } catch (Exception exp) {
            Log.w(TAG, "OpenTppUrl: exception: " + exp);
        }
        return new PaymentParam(param);
    }
    public static void OpenVipView() {
    }
    public static void PopupList(String msg) {
        Log.e(TAG, "PopupList: " + msg);
        try {
            JSONObject data = new JSONObject(msg);
            String level = data.getString("level");
            String funType = data.getString("funcType");
            // Only "list" and "single" trigger a popup, and popType is read only for "single"; any
            // other funcType does nothing. A missing level or funcType throws, and the exception
            // is caught.
            if (funType.equals("list")) {
                QuatetiaSDK.popupList(level);
            }
            if (funType.equals("single")) {
                String type = data.getString("popType");
                QuatetiaSDK.popSingle(level, type);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    public static void ShowCafe() {
    }
}
