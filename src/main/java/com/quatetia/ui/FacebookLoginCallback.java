/*
 * Turns a Facebook channel result into a third-party login request sent through owner.outer, or
 * into an error callback.
 */
package com.quatetia.ui;

import com.quatetia.sdk.network.LoginRequests;

import account.SdkLogger;
import account.ThirdPartyCallback;

import java.util.Map;

/**
 * Facebook result handler; sends token and id as Google does. The error text includes the
 * channel's message; cancel reports nothing to the callback.
 */
public class FacebookLoginCallback implements ThirdPartyCallback
{
          public final LoginDialogPresenter owner;

          public FacebookLoginCallback(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void onSuccess(Map data)
          {
                    // A missing "token" or "id" key gives null, and request() leaves it out of the
                    // body. A non-String value throws ClassCastException.
                    owner.outer.sendRequest(LoginRequests.createThirdPartyRequest(LoginDialogHandler.ThirdPartyType.facebook.name(),
                            (String) data.get("token"), null, (String) data.get("id"),
                            null, null, null));
          }

          @Override
          public void onError(String error)
          {
                    SdkLogger.log(error);
                    // With no login callback set, the error is only logged.
                    if (owner.outer.getLoginCallback() != null)
                    {
                              owner.outer.getLoginCallback().onLoginError(String.format("Facebook login failed (%s)", error));
                    }
          }

          @Override
          public void onCancel()
          {
          }
}
