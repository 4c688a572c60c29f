/*
 * Exposes the current account and the Korean account flow to an account dialog. User data comes
 * from EventTracker's current user, switches come from stored preference strings, and actions are
 * routed back to the owning KrAccountLoginFlow.
 */
package com.quatetia.kr_account;

import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.RequestFactory;

import account.AccountInfo;
import account.EventTracker;
import account.AccountLinkCallback;
import account.SdkPreferences;

public class AccountHostBridge implements AccountInfo {
    
    public AccountHostBridge(KrAccountLoginFlow handler) {
        this.handler = handler;
    }
    public final KrAccountLoginFlow handler;
    
    @Override
    public void onConfirm() {
        // Uses the listener set through setListener on the flow, so that call must happen before
        // confirmation.
        handler.listener.onConfirm();
    }

    @Override
    public String getAccountId() {
        SdkUser user = EventTracker.getInstance().getCurrentUser();
        return user == null ? null : user.getAccountId();
    }

    @Override
    public void openAccountCenter() {
        handler.startRequest(RequestFactory.createAccountCenterRequest());
    }

    @Override
    public boolean isAccountCenterEnabled() {
        // Only the exact string "1" enables it; any other value, including null, gives false.
        return "1".equals(SdkPreferences.getString("krAccountCenterEnable"));
    }

    @Override
    public boolean isEmailBound() {
        SdkUser user = EventTracker.getInstance().getCurrentUser();
        return user == null ? false : !TextUtils.isEmpty(user.getEmail());
    }

    @Override
    public void onLoginRequest() {
        handler.loginCallback.onConfirm();
    }

    @Override
    public void openDeleteAccount() {
        // 请求删除游戏账号的链接
        handler.startRequest(RequestFactory.createDeleteAccountRequest());
    }

    @Override
    public boolean isLocked() {
        // 允许用户游戏中删除账号
        return "0".equals(SdkPreferences.getString("isOpenAccountDelete"));
    }

    @Override
    public void setDeleteCallback(AccountLinkCallback callback) {
        // Stored on the flow so AccountUrlRequestCallback reports both account-center and
        // delete-account URL requests to it.
        handler.deleteListener = callback;
    }
}
