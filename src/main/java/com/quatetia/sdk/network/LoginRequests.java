/*
 * Static builders that each name a server action and pack their fields into a JSON body through
 * request(). They only build the request; the caller sets a listener and calls start().
 * HttpRequestFactory and RequestFactory also use request().
 */
package com.quatetia.sdk.network;

import account.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform server's login requests.
 */
public class LoginRequests {
    public static HttpRequest createGuestRequest() {
        // The device id is read from AccountManager when the request is built, not when it is
        // sent.
        return request("guest", "deviceId", AccountManager.getInstance().getDeviceId());
    }

    public static HttpRequest createEmailLoginRequest(String email, String password) {
        return request("login", "email", email, "password", password);
    }

    public static HttpRequest createRegisterRequest(String email, String password) {
        return request("register", "email", email, "password", password);
    }

    public static HttpRequest createUpgradeRequest(String accountId, String token, String email, String password) {
        // Carries the existing account's id and token along with the new email and password.
        return request("upgrade", "accountId", accountId, "token", token, "email", email, "password", password);
    }

    public static HttpRequest createTokenRequest(String accountId, String token) {
        return request("token", "accountId", accountId, "token", token);
    }

    public static HttpRequest createThirdPartyRequest(String thirdType, String token, String refreshToken, String id,
                                                      String idToken, String authCode, String thirdExtra) {
        return request("third", "thirdType", thirdType, "token", token, "refreshToken", refreshToken, "id", id,
                "idToken", idToken, "authCode", authCode, "thirdExtra", thirdExtra);
    }

    /**
     * The forgotten-password request for an email.
     */
    public static HttpRequest createAccountRequest(String email) {
        return request("password-reset-request", "email", email);
    }

    /**
     * An action with its body given as name, value pairs; null values are left out.
     */
    public static HttpRequest request(String action, Object... pairs) {
        // pairs alternate key, value. For example, request("login", "email", "a", "password",
        // null) gives {"email":"a"}, because putOpt skips null values. A repeated key keeps its
        // last value.
        JSONObject body = new JSONObject();
        try {
            // An odd count makes pairs[i + 1] throw ArrayIndexOutOfBoundsException, and a
            // non-String key throws ClassCastException.
            for (int i = 0; i < pairs.length; i += 2) {
                body.putOpt((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // putOpt's checked JSONException is rethrown unchecked, so builders need no try block.
            throw new IllegalArgumentException(e);
        }
        return new HttpRequest(action, body);
    }
}
