/*
 * Implements the login flow and holds shared state for its helpers: callbacks set by the host are
 * kept in public fields that AccountHostBridge and AccountUrlRequestCallback read. Account checks
 * open a dialog backed by a new bridge. Agreements are shown only when HTML is stored, and every
 * request started here reports to one shared callback object.
 */
package com.quatetia.kr_account;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.network.HttpRequest;

import account.AccountDialog;
import account.ApplicationHolder;
import account.DialogHelper;
import account.HandlerUtil;
import account.JsonResponseListener;
import account.AccountLinkCallback;
import account.LoginFlow;
import account.OnConfirmListener;
import account.SdkLogger;
import account.SdkPreferences;

/**
 * 韩国账号流程：协议弹窗、账号中心及删除账号
 */
public class KrAccountLoginFlow implements LoginFlow {

    // 游戏登录回调
    public OnConfirmListener listener;
    /**
     * Set by setLoginCallback and fired when the bridge receives a login request.
     */
    public OnConfirmListener loginCallback;

    // 游戏账号删除回调
    public AccountLinkCallback deleteListener;
    public final JsonResponseListener requestCallback = new AccountUrlRequestCallback(this);

    @Override
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLoginCallback(OnConfirmListener callback) {
        this.loginCallback = callback;
    }

    @Override
    public void checkAccount(Runnable loginAction) {
        AccountDialog.show(ApplicationHolder.getActivity(), loginAction, new AccountHostBridge(this));
    }

    @Override
    public void showAgreement(OnConfirmListener callback) {
        String agreementHtml = SdkPreferences.getString("agreementHtml");
        // With no stored agreement HTML, the dialog is skipped and the callback confirms
        // immediately.
        if (TextUtils.isEmpty(agreementHtml)) {
            SdkLogger.log("agreementHtml is not found, move to login view");
            callback.onConfirm();
            return;
        }
        DialogHelper.show(ApplicationHolder.getActivity(), agreementHtml, callback, false);
    }

    public final void showToast(String message) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // The toast is built inside the posted Runnable using the application context, so
                // callers such as the request callback need no activity.
                Toast.makeText(ApplicationHolder.getApplication(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 启动接口请求
     * @param request 接口请求任务
     */
    public final void startRequest(HttpRequest request) {
        if (request == null) {
            return;
        }
        request.setListener(requestCallback);
        request.start();
    }
}
