/*
 * Turns a Naver sign-in result into a third-party login request sent through the owning
 * presenter's listener; failures are logged and reported to the login callback that listener
 * holds.
 */
package com.quatetia.ui;

import com.quatetia.sdk.network.LoginRequests;

import account.SdkLogger;
import account.ThirdPartyCallback;

import java.util.Map;

/**
 * Naver result handler; it alone sends a refresh token, in the third argument. Errors give a fixed
 * text without detail; cancel reports nothing.
 */
public class NaverLoginCallback implements ThirdPartyCallback
{
          public final LoginDialogPresenter owner;

          public NaverLoginCallback(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void onSuccess(Map data)
          {
                    // The token and refresh token are read from the result map by key and cast to
                    // String, so a missing key passes null; the last four arguments are always
                    // null here.
                    owner.outer.sendRequest(LoginRequests.createThirdPartyRequest(LoginDialogHandler.ThirdPartyType.naver.name(),
                            (String) data.get("token"), (String) data.get("refreshToken"), null,
                            null, null, null));
          }

          @Override
          public void onError(String error)
          {
                    // Only the log keeps the error detail passed in.
                    SdkLogger.log(error);

                    // With no callback set, the failure is only logged.
                    if (owner.outer.getLoginCallback() != null)
                    {
                              owner.outer.getLoginCallback().onLoginError("Naver login failed");
                    }
          }

          @Override
          public void onCancel()
          {
          }
}
