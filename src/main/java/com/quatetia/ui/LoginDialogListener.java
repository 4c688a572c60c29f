/*
 * Starts a login and carries its requests. login() either hands off straight to the Huawei or Qoo
 * channel, or opens the login dialog with a new LoginDialogPresenter, which calls back into
 * sendRequest. Each request sent here gets the one LoginResponseListener held in httpCallback,
 * which reports to loginCallback and clears loginInProgress when a reply or error arrives.
 * loginInProgress is set at the start of login() and cleared by that response listener or by the
 * presenter's dismiss().
 */
package com.quatetia.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.network.LoginRequests;
import com.quatetia.sdk.util.UtilActivity;

import account.ApplicationHolder;
import account.EventTracker;
import account.HandlerUtil;
import account.JsonResponseListener;
import account.LoginViewCallback;
import account.LoginDialog;
import account.LoginListener;
import account.LoginPresenter;
import account.SdkInitManager;
import account.SdkLogger;
import account.SdkPreferences;
import account.ThirdPartyCallback;

import java.util.Map;

public class LoginDialogListener implements LoginListener
{
          /**
           * It may be null; when it is, replies are still processed but nothing is reported to a
           * view.
           */
          public LoginViewCallback loginCallback;
          /**
           * Set by login() and cleared by LoginResponseListener after a reply or error, or by
           * dismiss(). While it is true, login() returns at once.
           */
          public boolean loginInProgress = false;

          /**
           * One listener shared by every request; it is built with this instance so it can reach
           * loginCallback and the in-progress flag.
           */
          public final JsonResponseListener httpCallback = new LoginResponseListener(this);

          public LoginViewCallback getLoginCallback()
          {
                    return loginCallback;
          }

          public void setLoginCallback(LoginViewCallback callback)
          {
                    loginCallback = callback;
          }

          public boolean isLoginInProgress()
          {
                    return loginInProgress;
          }

          public void setLoginInProgress(boolean inProgress)
          {
                    loginInProgress = inProgress;
          }

          /**
           * A null request is dropped with no callback. Otherwise the listener is attached before
           * start(), so the start and reply events reach LoginResponseListener.
           */
          public final void sendRequest(final HttpRequest request)
          {
                    if (request == null)
                    {
                              return;
                    }

                    request.setListener(httpCallback);
                    request.start();
          }

          public final void showToast(final String message)
          {
                    // The message is shown with the application context from a Runnable posted
                    // through HandlerUtil, so no activity is needed.
                    HandlerUtil.post(new Runnable()
                    {
                              @Override
                              public void run()
                              {
                                        Toast.makeText(ApplicationHolder.getApplication(), message, Toast.LENGTH_SHORT).show();
                              }
                    });
          }

          @Override
          public boolean hasLoginEmail()
          {
                    // Returns false when there is no current user or when the user's email is null
                    // or empty.
                    SdkUser user = EventTracker.getInstance().getCurrentUser();
                    if (user != null)
                    {
                              return !TextUtils.isEmpty(user.getEmail());
                    }

                    return false;
          }

          @Override
          public void login(boolean check, boolean show)
          {
                    // A second call made before the flag is cleared only logs and starts nothing.
                    if (loginInProgress)
                    {
                              SdkLogger.log("Login is in progress");
                              return;
                    }
                    loginInProgress = true;

                    //init google token
                    String googleWebClientId = SdkPreferences.getString("googleWebClientId");
                    // The Google token is initialized only when a web client id is stored.
                    if (!TextUtils.isEmpty(googleWebClientId))
                    {
                              SdkInitManager.getInstance().initGoogleToken();
                    }

                    //check last login
                    check = (!check && EventTracker.getInstance().getLastUser() != null);

                    //open huawei only
                    if ("1".equalsIgnoreCase(SdkPreferences.getString("ShowHuaweiLoginOnly")))
                    {
                              // When ShowHuaweiLoginOnly is "1" (in any case), the dialog is
                              // skipped and the Huawei channel logs in directly. loginType is not
                              // set on this path, so a success records whatever type an earlier
                              // action left.
                              SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.HwLogin.name())
                                      .login(ApplicationHolder.getActivity(), new ThirdPartyCallback()
                              {
                                        @Override
                                        public void onSuccess(Map data)
                                        {
                                                  // This is the same request HuaweiLoginCallback
                                                  // builds: token in the second argument, idToken in
                                                  // the fifth.
                                                  sendRequest(LoginRequests.createThirdPartyRequest(LoginDialogHandler.ThirdPartyType.huawei.name(),
                                                          (String) data.get("token"), null, null,
                                                          (String) data.get("idToken"), null, null));
                                        }

                                        @Override
                                        public void onError(String error)
                                        {
                                                  SdkLogger.log(error);
                                                  if (loginCallback != null)
                                                  {
                                                            loginCallback.onLoginError("Huawei login failed");
                                                  }
                                        }

                                        @Override
                                        public void onCancel()
                                        {
                                        }
                              });
                    }
                    else
                    {
                              // A registered Qoo channel also bypasses the dialog. Its success
                              // request passes thirdExtra as the last argument, alongside token
                              // and id.
                              if (SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.QooLogin.name()) != null)
                              {
                                        SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.QooLogin.name())
                                                .login(ApplicationHolder.getActivity(), new ThirdPartyCallback()
                                        {
                                                  @Override
                                                  public void onSuccess(Map data)
                                                  {
                                                            sendRequest(LoginRequests.createThirdPartyRequest(LoginDialogHandler.ThirdPartyType.qoo.name(),
                                                                    (String) data.get("token"), null, (String) data.get("id"),
                                                                    null, null, (String) data.get("thirdExtra")));
                                                  }

                                                  @Override
                                                  public void onError(String error)
                                                  {
                                                            SdkLogger.log(error);
                                                            if (loginCallback != null)
                                                            {
                                                                      loginCallback.onLoginError("Qoo login failed");
                                                            }
                                                  }

                                                  @Override
                                                  public void onCancel()
                                                  {
                                                  }
                                        });
                              }
                              else
                              {
                                        // Each dialog opening gets a new presenter bound to this
                                        // listener, so its requests share httpCallback.
                                        LoginPresenter presenter = new LoginDialogPresenter(this);

                                        // check is the value recomputed above: true only when the
                                        // caller passed false and a last user exists. For example,
                                        // login(false, true) with a saved user opens with true,
                                        // and login(true, true) opens with false.
                                        LoginDialog.openLogin(ApplicationHolder.getActivity(), presenter, check, show);
                              }
                    }

                    // Logged on each path past the in-progress guard, including the direct Huawei
                    // and Qoo logins. The event name depends only on whether a last user is
                    // stored.
                    EventTracker.getInstance().logEvent(EventTracker.getInstance().getLastUser() != null
                            ? "step_show_fast_login" : "step_show_normal_login");
          }
}
