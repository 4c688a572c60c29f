/*
 * Account events: login and bind each pass a user number and token.
 */
package com.quatetia.sdk.interf;

public interface AccountListener {
    void didLoginSuccess(String userNo, String token);

    void didLogout();

    void didBindSuccess(String userNo, String token);

    void didAccountDeleted(String result);
}
