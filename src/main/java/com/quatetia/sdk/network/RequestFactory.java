/*
 * Builds the account-center and delete-account requests with the current user's accountId and
 * token in the body.
 */
package com.quatetia.sdk.network;

import com.quatetia.sdk.SdkUser;

import account.EventTracker;

/**
 * Link requests for the current user; null while nobody is logged in.
 */
public class RequestFactory {
    public static HttpRequest createAccountCenterRequest() {
        return userRequest("account-center");
    }

    public static HttpRequest createDeleteAccountRequest() {
        return userRequest("delete-account");
    }

    private static HttpRequest userRequest(String action) {
        SdkUser user = EventTracker.getInstance().getCurrentUser();
        // Callers must handle a null result; LoginDialogListener.sendRequest returns without
        // calling back.
        return user == null ? null : LoginRequests.request(action, "accountId", user.getAccountId(), "token", user.getToken());
    }
}
