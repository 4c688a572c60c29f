/*
 * Receives the Huawei channel's result for a presenter. A success builds a huawei third-party
 * request from the token and idToken and sends it through the shared listener. A failure is logged
 * and reported with a fixed message that drops the reason.
 */
package com.quatetia.ui;

import com.quatetia.sdk.network.LoginRequests;

import account.SdkLogger;
import account.ThirdPartyCallback;

import java.util.Map;

public class HuaweiLoginCallback implements ThirdPartyCallback
{
          public final LoginDialogPresenter owner;

          public HuaweiLoginCallback(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void onSuccess(Map data)
          {
                    // Unlike the Google callback, idToken goes in the fifth argument and no id is
                    // passed.
                    owner.outer.sendRequest(LoginRequests.createThirdPartyRequest(LoginDialogHandler.ThirdPartyType.huawei.name(),
                            (String) data.get("token"), null, null,
                            (String) data.get("idToken"), null, null));
          }

          @Override
          public void onError(String error)
          {
                    SdkLogger.log(error);
                    if (owner.outer.getLoginCallback() != null)
                    {
                              owner.outer.getLoginCallback().onLoginError("Huawei login failed");
                    }
          }

          /**
           * Cancelling sends no request and reports nothing.
           */
          @Override
          public void onCancel()
          {
          }
}
