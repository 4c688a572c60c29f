package com.quatetia.sdk;

import org.json.JSONObject;

/**
 * A platform account as the server sends it: accountId, token, email, isRegister, thirdType.
 */
public class SdkUser {
    private final JSONObject json;

    public SdkUser(JSONObject json) {
        this.json = json;
    }

    public String getAccountId() {
        return json.optString("accountId");
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getEmail() {
        return json.optString("email");
    }

    public int getIsRegister() {
        return json.optInt("isRegister");
    }

    public String getThirdType() {
        return json.optString("thirdType");
    }
}
