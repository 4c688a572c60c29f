/*
 * Handles the replies of account-link requests started by KrAccountLoginFlow. It reports start,
 * finish and the returned URL to the flow's delete callback when one is set, and otherwise toasts
 * the server or exception message.
 */
package com.quatetia.kr_account;

import android.text.TextUtils;

import com.quatetia.sdk.network.HttpRequest;

import account.JsonResponseListener;

import org.json.JSONObject;

/**
 * 账号链接接口请求回调
 */
public class AccountUrlRequestCallback implements JsonResponseListener {
    
    public AccountUrlRequestCallback(KrAccountLoginFlow handler) {
        this.handler = handler;
    }
    public final KrAccountLoginFlow handler;
    
    @Override
    public void onStart(HttpRequest request) {
        if (handler.deleteListener != null) {
            handler.deleteListener.onStart();
        }
    }

    @Override
    public void onResponse(HttpRequest request, JSONObject object) {
        // Finish is signalled before the body is inspected, so the callback sees it on both
        // success and failure.
        if (handler.deleteListener != null) {
            handler.deleteListener.onFinish();
        }
        if (object.optInt("resultCode") == 200) {
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                String url = dataObject.optString("url");
                if (handler.deleteListener != null && !TextUtils.isEmpty(url)) {
                    handler.deleteListener.onSuccess(url);
                    return;
                }
            }
        }
        // Reached for a non-200 code, missing data, an empty url or no listener; for example,
        // resultCode 200 with data {} still toasts the message.
        handler.showToast(object.optString("message"));
    }

    @Override
    public void onError(HttpRequest request, Exception e) {
        if (handler.deleteListener != null) {
            handler.deleteListener.onFinish();
        }
        handler.showToast(e.getLocalizedMessage());
    }
}
