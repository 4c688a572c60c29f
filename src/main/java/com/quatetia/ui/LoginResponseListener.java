/*
 * Handles replies to requests sent through LoginDialogListener.sendRequest. A success code builds
 * an SdkUser, makes it current and saves it through SaveUserRunnable, then stores the email and
 * the last login channel. Any other code, or a parse failure, reports an error message to the view
 * callback. After each reply or network error, the listener clears the in-progress flag and
 * initializes the Google token again.
 */
package com.quatetia.ui;

import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import account.ApplicationHolder;
import account.EventTracker;
import account.JsonResponseListener;
import account.LoginType;
import account.DialogThemes;
import account.SdkInitManager;
import account.SdkPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResponseListener implements JsonResponseListener
{
          public final LoginDialogListener outer;

          public LoginResponseListener(LoginDialogListener outer)
          {
                    this.outer = outer;
          }

          @Override
          public void onStart(HttpRequest request)
          {
                    // Tells the view that a request has begun, when a view is attached.
                    if (outer.getLoginCallback() != null)
                    {
                              outer.getLoginCallback().onLoginStarted();
                    }
          }

          @Override
          public void onResponse(HttpRequest request, JSONObject object)
          {
                    try
                    {
                              int resultCode = object.optInt("resultCode");
                              // 200 and 40009 are both treated as success; 40009 also shows the
                              // reply's message as a toast.
                              if (resultCode == 200 || resultCode == 40009)
                              {
                                        if (outer.getLoginCallback() != null)
                                        {
                                                  outer.getLoginCallback().onLoginFinished();
                                        }
                                        // A password reset reply ends here: no user is built, and
                                        // no email or channel is saved.
                                        if (request.getAction().equals("password-reset-request"))
                                        {
                                                  outer.getLoginCallback().onPasswordResetRequested();
                                                  return;
                                        }
                                        JSONObject data = object.optJSONObject("data");
                                        final SdkUser user = new SdkUser(data);
                                        // The user becomes current before the save, whether the
                                        // save runs now or later.
                                        EventTracker.getInstance().setCurrentUser(user);

                                        // With a view attached, the Runnable goes to onLoginReady
                                        // and is not run here; without a view, it runs at once.
                                        final Runnable response = new SaveUserRunnable(this, request, data, user);
                                        if (outer.getLoginCallback() != null)
                                        {
                                                  outer.getLoginCallback().onLoginReady(response);
                                                  outer.getLoginCallback().onAccountSaved(user.getEmail(), user.getAccountId());
                                        }
                                        else
                                        {
                                                  response.run();
                                        }

                                        // The email is stored only when it is non-empty, so an
                                        // earlier stored email survives a reply whose user has no
                                        // email.
                                        if (!TextUtils.isEmpty(user.getEmail()))
                                        {
                                                  SdkPreferences.putString("user_email", user.getEmail());
                                        }
                                        if (resultCode == 40009)
                                        {
                                                  String description = object.optString("message");
                                                  outer.showToast(description);
                                        }
                                        // A null type or Token leaves the stored last channel
                                        // unchanged; for example, a token login never overwrites a
                                        // saved Google entry.
                                        if (LoginDialogHandler.loginType != null && LoginDialogHandler.loginType != LoginType.Token)
                                        {
                                                  SdkPreferences.putString("last_login_channel", LoginDialogHandler.loginType.name());
                                        }
                                        return;
                              }
                              // The failure text is the message field, replaced by the first
                              // string of a non-empty data array. For example, message "x" with
                              // data ["y"] reports "y".
                              String description = object.optString("message");
                              JSONArray array = object.optJSONArray("data");
                              if (array != null && array.length() > 0)
                              {
                                        description = array.getString(0);
                              }
                              if (outer.getLoginCallback() != null)
                              {
                                        outer.getLoginCallback().onLoginFinished();
                                        outer.getLoginCallback().onLoginError(description);
                              }
                    }

                    catch (Exception e)
                    {
                              // A JSON error or any other exception reports a localized
                              // parse-error string instead.
                              e.printStackTrace();

                              if (outer.getLoginCallback() != null)
                              {
                                        outer.getLoginCallback().onLoginFinished();
                                        String error = ApplicationHolder.getApplication().getString(
                                                DialogThemes.getResId(ApplicationHolder.getApplication(), "quatetia_json_parse_error"));
                                        outer.getLoginCallback().onLoginError(error);
                              }
                    }

                    finally
                    {
                              // Runs for success, failure and exceptions alike, including the
                              // early return for a password reset.
                              if (outer.isLoginInProgress())
                              {
                                        outer.setLoginInProgress(false);
                              }

                              SdkInitManager.getInstance().initGoogleToken();
                    }
          }

          @Override
          public void onError(HttpRequest request, Exception e)
          {
                    // A network error reports the exception's localized message after the fixed
                    // prefix, for example "Login failed timeout".
                    if (outer.getLoginCallback() != null)
                    {
                              outer.getLoginCallback().onLoginFinished();
                              outer.getLoginCallback().onLoginError("Login failed " + e.getLocalizedMessage());
                    }

                    // Same clean-up as the finally block above, so a failed request also frees
                    // login() for another attempt.
                    if (outer.isLoginInProgress())
                    {
                              outer.setLoginInProgress(false);
                    }

                    SdkInitManager.getInstance().initGoogleToken();
          }


}
