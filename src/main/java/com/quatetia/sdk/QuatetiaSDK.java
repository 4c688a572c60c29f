/*
 * Static facade that a game calls into: almost every method forwards its arguments to the shared
 * AccountManager singleton, and only a few add logic of their own first. Payment routing reads
 * flags from SdkPreferences: getIsTpp gates getTppUrl, and tppChange picks between
 * tppChangePayment and the default payment path. The login, auto-login and account-center entry
 * points log one fixed analytics event before opening. Permission requests are answered at once
 * when already granted and are otherwise handed to PermissionRequester.
 */
package com.quatetia.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.OdmServiceCallback;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.interf.TranslationCallback;
import com.quatetia.sdk.interf.VipCustomerServiceMessageCallback;
import com.quatetia.sdk.mod.interf.ModTppCallback;
import com.quatetia.sdk.util.permission.PermissionCallback;

import account.AccountManager;
import account.PermissionHelper;
import account.PermissionRequester;
import account.SdkLogger;
import account.SdkPreferences;

import java.util.HashMap;
import java.util.Map;

public class QuatetiaSDK {
    /**
     * 是否绑定
     * @return boolean
     */
    public static boolean accountIsBinded() {
        // The result comes straight from AccountManager; showBindDialog checks it so an
        // already-bound account is not prompted to bind again.
        return AccountManager.getInstance().hasBoundAccount();
    }

    /**
     * 自动登录
     */
    public static void autoLogin() {
        // Logs the same popup event as showAccountCenter and showLoginView, with an empty argument
        // map, before the auto-login is started.
        AccountManager.getInstance().logEvent("loginRegisterWindowPopup",
                new HashMap<>());
        AccountManager.getInstance().autoLogin();
    }

    public static void cdnDownloadEnd() {
        // Reported as a plain event with no arguments, through the same logEvent path as custom
        // events from trackEvent.
        AccountManager.getInstance().logEvent("cdnDownloadEnd", new HashMap<>());
    }

    public static void cdnDownloadStart() {
        AccountManager.getInstance().logEvent("cdnDownloadStart", new HashMap<>());
    }

    /**
     * 创建游戏角色
     * @param serverId 区服id
     * @param playerId 角色id
     */
    public static void createGameRole(String serverId, String playerId) {
        AccountManager.getInstance().createGameRole(serverId, playerId);
    }

    /**
     * 进入游戏
     * @param serverId 区服id
     * @param playerId 角色id
     * @param level 等级
     */
    public static void enterGame(String serverId, String playerId, int level) {
        AccountManager.getInstance().enterGame(serverId, playerId, level);
    }

    public static boolean getIsTpp() {
        // Only a stored value of "1", in any case, turns the third-party payment path on; any
        // other value reads as false. Calling equalsIgnoreCase on the literal means a null
        // preference gives false instead of throwing.
        return "1".equalsIgnoreCase(SdkPreferences.getString("isOpenTPPDiscount"));

    }

    /**
     * 获取productID商品信息
     */
    public static Map<String, Map<String, String>> getProductInfoMap() {
        return AccountManager.getInstance().getProductInfoMap();
    }

    /**
     * 获取Url
     * @param payParam PaymentParam
     * @param modTppCallback ModTppCallback
     */
    public static void getTppUrl(PaymentParam payParam,
                                  ModTppCallback modTppCallback) {
        // When the flag is off, the callback is answered synchronously with an empty URL, so the
        // caller gets an answer either way and must treat an empty string as no URL.
        if (getIsTpp()) {
            AccountManager.getInstance().getTppUrl(payParam, modTppCallback);
        } else {
            modTppCallback.urlCallBack("");
        }
    }

    public static void init(Application application, String clientId) {
        // Convenience overload that passes a null listener to the full init.
        init(application, clientId, null);
    }

    /**
     * 初始化
     * @param application 应用的app
     * @param clientId 客户端ID
     * @param initializeListener 回调的监听
     */
    public static void init(Application application, String clientId, InitializeListener initializeListener) {
        // A null or empty client ID is only logged as an error; initialization still goes ahead
        // with that value.
        if (TextUtils.isEmpty(clientId)) {
            Log.e("Quatetia", "Init error with empty Client ID");
        }
        AccountManager.getInstance().init(application, clientId, initializeListener);
    }

    /**
     * 注销
     */
    public static void logout() {
        SdkLogger.log("Logout.call");
        AccountManager.getInstance().logout();
    }

    public static void onGameResourceLoadError(String url) {
        AccountManager.getInstance().onGameResourceLoadError(url);
    }

    public static void onGameResourceLoading(String url, String cacheFile, long start, long end, float speed) {
        AccountManager.getInstance().onGameResourceLoading(url, cacheFile, start, end, speed);
    }

    /**
     * VIP客服中心
     */

    public static void openVipCustomerService() {
        AccountManager.getInstance().openVipCustomerService();
    }

    public static void paymentDefault(PaymentParam payParam) {
        // payParam must be non-null, because toJSON is called for the log line before the payment
        // is forwarded.
        SdkLogger.log("payment params: " + payParam.toJSON().toString());
        AccountManager.getInstance().payment(payParam);
    }

    public static void popSingle(String msg, String orderId) {
        AccountManager.getInstance().popupSingle(msg, orderId);
    }

    public static void popupList(String args) {
        AccountManager.getInstance().popupList(args);
    }

    /**
     * 敏感权限申请
     * @param context Context
     * @param permission String
     * @param permissionCallback PermissionCallback
     */
    public static void requestPermission(Context context, String permission,
                                         PermissionCallback permissionCallback) {
        Log.i("Quatetia_SDK", "context=" + context);
        Log.i("Quatetia_SDK", "permission=" + permission);
        // A null context is logged but not rejected; it is still passed on to PermissionHelper
        // and, when needed, to PermissionRequester.
        if (context == null) {
            Log.i("Quatetia_SDK", "context == null");
        }
        //判断权限是否已经授予
        if (PermissionHelper.hasPermission(context, permission)) {
            //权限已经授予
            permissionCallback.onPermissionGranted();
        } else {
            //权限未授予则申请
            PermissionRequester.getInstance(context).request(permission, permissionCallback);
        }
    }

    public static void requestScheduleExtraAlarmPermission(Context context,
                                                           AlarmManager alarmManager,
                                                           String permission, PermissionCallback permissionCallback) {
        // Forwards straight to PermissionHelper, without the already-granted check that
        // requestPermission does first.
        PermissionHelper.scheduleExtraAlarmPermission(context, alarmManager, permission, permissionCallback);
    }

    public static void roleLevelUpgrade(int roleLevel) {
        AccountManager.getInstance().roleLevelUpgrade(roleLevel);
    }

    public static void selectGameServer(String gameName, String serverID) {
        AccountManager.getInstance().selectGameServer(gameName, serverID);
    }

    public static void setAccountListener(AccountListener accountListener) {
        AccountManager.getInstance().setAccountListener(accountListener);
    }

    public static void setOdmServiceCallback(OdmServiceCallback odmServiceCallback) {
        AccountManager.getInstance().setOdmServiceCallback(odmServiceCallback);
    }

    /**
     * 设置支付监听
     * @param paymentListener PaymentListener
     */
    public static void setPaymentListener(PaymentListener paymentListener) {
        AccountManager.getInstance().setPaymentListener(paymentListener);
    }

    public static void setVipCustomerServiceMessageCallback(VipCustomerServiceMessageCallback callback) {
        AccountManager.getInstance().setVipCustomerServiceMessageCallback(callback);
    }

    /**
     * 账号中心
     */
    public static void showAccountCenter() {
        // Logs the popup event before the account center opens, the same way as autoLogin and
        // showLoginView.
        AccountManager.getInstance().logEvent("loginRegisterWindowPopup",
                new HashMap<>());
        AccountManager.getInstance().showAccountCenter();
    }

    public static void showBindDialog() {
        // The bind dialog opens only when no account is bound; otherwise the call just logs and
        // returns.
        if (!accountIsBinded()) {
            //正常进行下一步
            AccountManager.getInstance().showBindDialog();
        } else {
            Log.i("QuatetiaLog", "Account is bind, no need to bind again");
        }
    }

    /**
     * 社区
     */
    public static void showCafe() {
        AccountManager.getInstance().showCafe();
    }

    /**
     * 问题反馈
     */
    public static void showFeedback() {
        AccountManager.getInstance().showFeedback();
    }

    /**
     * 显示登录界面
     */
    public static void showLoginView() {
        // Logs the popup event before the login view is shown.
        AccountManager.getInstance().logEvent("loginRegisterWindowPopup",
                new HashMap<>());
        AccountManager.getInstance().showLoginView();
    }

    public static void showOdmService() {
        AccountManager.getInstance().showOdmService();
    }

    public static void startLoadingImage() {
        // Reported as a plain event with no arguments.
        AccountManager.getInstance().logEvent("startLoadingImage", new HashMap<>());
    }

    /**
     * 支付渠道切换
     * @param payParam PaymentParam
     */
    public static void tppChange(PaymentParam payParam) {
        // Switching the payment channel needs both flags: isOpenChangePay equal to "1" and
        // trackingOpenVersion equal to "2", which defaults to empty. For example, isOpenChangePay
        // "1" with trackingOpenVersion unset falls back to the default payment.
        if ("1".equalsIgnoreCase(SdkPreferences.getString("isOpenChangePay")
        ) && "2".equalsIgnoreCase(SdkPreferences.getString("trackingOpenVersion", ""))) {
            AccountManager.getInstance().tppChangePayment(payParam);
        } else {
            // The fallback pays through paymentDefault first, then logs both flag values so the
            // log shows why the channel was not switched.
            paymentDefault(payParam);
            SdkLogger.log("isOpenChangePay:" + SdkPreferences.getString("isOpenChangePay"));
            SdkLogger.log("trackingOpenVersion:" + SdkPreferences.getString("trackingOpenVersion", ""));
        }

    }

    /**
     * tppMall
     * @param areaCode String
     */
    public static void tppMall(String areaCode) {
        AccountManager.getInstance().tppMall(areaCode);
    }

    public static void trackEvent(String id, Map<String, Object> args) {
        // Custom events go through the same logEvent path as the built-in popup and CDN events;
        // trackEvent2 uses a separate AccountManager method.
        AccountManager.getInstance().logEvent(id, args);
    }

    /**
     * 自定义EventId上报
     * @param eventId String
     * @param args Map<String, Object>
     */
    public static void trackEvent2(String eventId, Map<String, Object> args) {
        AccountManager.getInstance().trackEvent2(eventId, args);
    }

    /**
     * 翻译
     */
    public static void translate(String appKey, String appSecurity, String content, TranslationCallback translationCallback) {
        // The credentials and text are forwarded unchanged, and the result is left to
        // translationCallback.
        AccountManager.getInstance().translate(appKey, appSecurity, content, translationCallback);
    }
}
