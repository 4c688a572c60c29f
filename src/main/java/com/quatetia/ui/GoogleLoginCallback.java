/*
 * Receives the Google channel's result for a presenter. A success turns the returned token and id
 * into a google third-party login request, sent through the shared listener. A failure is logged
 * and reported to the view callback with the reason in parentheses.
 */
package com.quatetia.ui;

import com.quatetia.sdk.network.LoginRequests;

import account.SdkLogger;
import account.ThirdPartyCallback;

import java.util.Map;

public class GoogleLoginCallback implements ThirdPartyCallback
{
          public final LoginDialogPresenter owner;

          public GoogleLoginCallback(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void onSuccess(Map data)
          {
                    // The map's token fills the second argument and its id the fourth; the other
                    // slots stay null.
                    owner.outer.sendRequest(LoginRequests.createThirdPartyRequest(LoginDialogHandler.ThirdPartyType.google.name(),
                            (String) data.get("token"), null, (String) data.get("id"),
                            null, null, null));
          }

          @Override
          public void onError(String error)
          {
                    SdkLogger.log(error);
                    if (owner.outer.getLoginCallback() != null)
                    {
                              owner.outer.getLoginCallback().onLoginError(String.format("Google login failed (%s)", error));
                    }
          }

          /**
           * Cancelling sends no request and reports nothing to the view.
           */
          @Override
          public void onCancel()
          {
          }
}
