/*
 * Turns the login dialog's buttons and checks into SDK actions. Availability checks read flags
 * from SdkPreferences and whether a channel is registered. Login actions either start a channel
 * login with a callback that sends a request later, or send a request straight away through the
 * listener given to the constructor. Requests go through outer.sendRequest, so their replies reach
 * the shared LoginResponseListener. tryLastLogin and getLastLoginText both read the
 * last_login_channel preference, which the response listener writes after a success.
 */
package com.quatetia.ui;

import android.content.Context;
import android.text.TextUtils;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.LoginRequests;
import com.quatetia.sdk.util.UtilActivity;

import account.AccountManager;
import account.ApplicationHolder;
import account.EventTracker;
import account.HandlerUtil;
import account.LoginViewCallback;
import account.LoginPresenter;
import account.LoginType;
import account.DialogThemes;
import account.SdkInitManager;
import account.SdkLogger;
import account.SdkPreferences;

/**
 * Presenter handed to LoginDialog. Each login action records loginType before it starts, so a
 * successful reply saves that type as the last channel. The presenter field points at this
 * instance, and the confirm listeners pass it back to showLogin.
 */
public class LoginDialogPresenter implements LoginPresenter
{
          /**
           * The listener that owns the in-progress flag, the view callback and the shared response
           * listener.
           */
          public final LoginDialogListener outer;
          public final LoginPresenter presenter;

          public LoginDialogPresenter(LoginDialogListener outer)
          {
                    this.outer = outer;
                    this.presenter = this;
          }

          @Override
          public boolean isHuaweiLoginAvailable()
          {
                    // Needs both the isOpenHwLogin flag (in any case) and a registered Huawei
                    // channel.
                    boolean open = "1".equalsIgnoreCase(SdkPreferences.getString("isOpenHwLogin"));
                    return open && SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.HwLogin.name()) != null;
          }

          @Override
          public void onHuaweiLogin()
          {
                    // Set before the channel call so that a successful reply saves Huawei as the
                    // last channel. The channel's result is used without a null check, so the
                    // channel must be registered.
                    LoginDialogHandler.loginType = LoginType.Huawei;

                    SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.HwLogin.name())
                            .login(ApplicationHolder.getActivity(), new HuaweiLoginCallback(this));
          }

          @Override
          public void onNaverLogin()
          {
                    LoginDialogHandler.loginType = LoginType.Naver;
                    EventTracker.getInstance().logEvent("step_press_naver_login_btn");

                    SdkInitManager.getInstance().initNaver();
                    ApplicationHolder.getActivity();
                    new NaverLoginCallback(this);
                    // fails here with a NullPointerException
                    throw null;
          }

          @Override
          public boolean isNaverAvailable()
          {
                    // Naver is initialized only when a naverId is stored.
                    String naverId = SdkPreferences.getString("naverId");
                    if (!TextUtils.isEmpty(naverId))
                    {
                              SdkInitManager.getInstance().initNaver();
                    }

                    return false;
          }

          @Override
          public boolean isGoogleLoginAvailable()
          {
                    // Google token set-up runs only when a web client id is stored.
                    String googleWebClientId = SdkPreferences.getString("googleWebClientId");
                    if (!TextUtils.isEmpty(googleWebClientId))
                    {
                              SdkInitManager.getInstance().initGoogleToken();
                    }

                    return false;
          }

          @Override
          public void onGoogleLogin()
          {
                    // Recorded before the channel call so that a successful reply saves Google as
                    // the last channel. The Google channel must be registered, since its result is
                    // not null-checked.
                    LoginDialogHandler.loginType = LoginType.Google;
                    EventTracker.getInstance().logEvent("step_press_google_login_btn");

                    SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.GoogleLogin.name())
                            .login(ApplicationHolder.getActivity(), new GoogleLoginCallback(this));
          }

          @Override
          public boolean isGoogleIdAvailable()
          {
                    // Needs both a stored googleId and a registered Google channel. A missing or
                    // empty id gives false without looking up the channel.
                    String googleId = SdkPreferences.getString("googleId");
                    boolean googleIdAvailable = !TextUtils.isEmpty(googleId);
                    return googleIdAvailable && SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.GoogleLogin.name()) != null;
          }

          @Override
          public boolean isFacebookLoginAvailable()
          {
                    // Same rule for Facebook, using the FBid preference and the FB channel.
                    String facebookId = SdkPreferences.getString("FBid");
                    boolean fbIdAvailable = !TextUtils.isEmpty(facebookId);
                    return fbIdAvailable && SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.FBLogin.name()) != null;
          }

          @Override
          public void onFacebookLogin()
          {
                    // Recorded as Fb, the name that tryLastLogin and getLastLoginText match on.
                    LoginDialogHandler.loginType = LoginType.Fb;
                    EventTracker.getInstance().logEvent("step_press_fb_login_btn");

                    SdkInitManager.getInstance().getChannel(UtilActivity.LoginChannel.FBLogin.name())
                            .login(ApplicationHolder.getActivity(), new FacebookLoginCallback(this));
          }

          @Override
          public void openVipCustom()
          {
                    // Delegates entirely to AccountManager; no login state changes.
                    AccountManager.getInstance().openVipCustomerService();
          }

          @Override
          public boolean tryLastLogin()
          {
                    // Empty and Token values skip parsing and return false.
                    final String lastLoginType = SdkPreferences.getString("last_login_channel", "");
                    if (!TextUtils.isEmpty(lastLoginType) && !lastLoginType.equals(LoginType.Token.name()))
                    {
                              try
                              {
                                        // valueOf throws for a name that is no LoginType constant;
                                        // the catch below turns that into false.
                                        LoginType type = LoginType.valueOf(lastLoginType);
                                        // A replayable type starts its own login again and returns
                                        // true; for example, a stored Fb calls onFacebookLogin.
                                        // Constants not listed here fall to default and return
                                        // true without starting anything.
                                        switch (type)
                                        {
                                                  case Guest:
                                                  {
                                                            // A guest replay sends the guest request at once,
                                                            // with no button press.
                                                            onGuestLogin();
                                                            return true;
                                                  }

                                                  case Fb:
                                                  {
                                                            onFacebookLogin();
                                                            return true;
                                                  }

                                                  case Google:
                                                  {
                                                            onGoogleLogin();
                                                            return true;
                                                  }

                                                  case Naver:
                                                  {
                                                            onNaverLogin();
                                                            return true;
                                                  }

                                                  case Huawei:
                                                  {
                                                            onHuaweiLogin();
                                                            return true;
                                                  }

                                                  case PC:
                                                  case Token:
                                                  {
                                                            // PC and Token report false and start nothing.
                                                            return false;
                                                  }

                                                  default:
                                                  {
                                                            return true;
                                                  }
                                        }
                              } catch (Exception e)
                              {
                                        // Ignore
                              }
                    }

                    return false;
          }

          @Override
          public void onTokenLogin()
          {
                    LoginDialogHandler.loginType = LoginType.Token;
                    // The last saved user, not the current one, supplies the account id and token.
                    SdkUser user = EventTracker.getInstance().getLastUser();
                    // A last user whose third type is google_play is not replayed by token and
                    // goes to the branches below.
                    if (user != null && !"google_play".equals(user.getThirdType()))
                    {
                              outer.sendRequest(LoginRequests.createTokenRequest(user.getAccountId(), user.getToken()));
                    }
                    else if (this.isGoogleLoginAvailable())
                    {
                              if (outer.getLoginCallback() != null)
                              {
                                        outer.getLoginCallback().onLoginStarted();
                              }

                              //init google token
                              SdkInitManager.getInstance().initGoogleToken();
                              new AutoLoginStub(this);
                              // fails here with a NullPointerException
                              throw null;
                    }
                    else
                    {
                              // With no usable last user, the view is told that auto login failed,
                              // and no request is sent.
                              if (outer.getLoginCallback() != null)
                              {
                                        outer.getLoginCallback().onLoginError("Auto login failed");
                              }
                    }
          }

          @Override
          public void onGuestLogin()
          {
                    // Guest needs no input, so the request is built and sent at once.
                    LoginDialogHandler.loginType = LoginType.Guest;
                    EventTracker.getInstance().logEvent("step_press_fast_login_btn");

                    outer.sendRequest(LoginRequests.createGuestRequest());
          }

          @Override
          public void onRegisterLogin(boolean isUpgrade, String email, String passwd)
          {
                    // Registration, upgrade and email login all record PC, so getLastLoginText
                    // shows the PC text after any of them.
                    LoginDialogHandler.loginType = LoginType.PC;
                    EventTracker.getInstance().logEvent("step_press_register_login_btn");

                    if (isUpgrade)
                    {
                              // An upgrade needs the current user's account id and token. With no
                              // current user, nothing is sent and the view is not told.
                              SdkUser user = EventTracker.getInstance().getCurrentUser();
                              if (user == null) return;

                              outer.sendRequest(LoginRequests.createUpgradeRequest(user.getAccountId(), user.getToken(), email, passwd));
                    }
                    else
                    {
                              // Without the upgrade flag, a plain registration request is sent
                              // with the given email and password.
                              outer.sendRequest(LoginRequests.createRegisterRequest(email, passwd));
                    }
          }

          @Override
          public void forgetPassword(final String email)
          {
                    // Addresses with this prefix only switch on debug logging; no request is sent. This
                    // method never sets loginType; a reset reply saves no channel.
                    if (email.startsWith("abcdsdkdebug"))
                    {
                              SdkLogger.enableDebug();
                              return;
                    }

                    // This exact address shows a message dialog instead of logging in.
                    if (email.equals("tester@mail.example"))
                    {
                              SdkLogger.log("debug");
                              HandlerUtil.post(new ShowMessageRunnable(this));
                    }
                    else
                    {
                              // Any other address sends the account request built from the email.
                              outer.sendRequest(LoginRequests.createAccountRequest(email));
                    }
          }

          @Override
          public void onNormalLogin(String email, String passwd)
          {
                    // Records the same PC type as registration, then sends the email login
                    // request.
                    LoginDialogHandler.loginType = LoginType.PC;
                    EventTracker.getInstance().logEvent("step_press_normal_login_btn");
                    outer.sendRequest(LoginRequests.createEmailLoginRequest(email, passwd));
          }

          @Override
          public boolean hasConfirmDialog()
          {
                    // True only when the SDK holds a confirm dialog.
                    return SdkInitManager.getInstance().getConfirmDialog() != null;
          }

          @Override
          public void bindConfirmDialog(final Runnable loginAction)
          {
                    // Without a confirm dialog this does nothing, and loginAction is not run here.
                    if (hasConfirmDialog())
                    {
                              // Both listeners are installed before checkAccount runs, so a
                              // confirm during the check already reaches them. The confirm
                              // listener reopens the dialog with true, and the login callback
                              // reopens it with false.
                              SdkInitManager.getInstance().getConfirmDialog().setListener(new BindEmailListener(this));
                              SdkInitManager.getInstance().getConfirmDialog().setLoginCallback(new SwitchAccountListener(this));
                              SdkInitManager.getInstance().getConfirmDialog().checkAccount(loginAction);
                    }
          }

          @Override
          public void setLoginCallback(LoginViewCallback callback)
          {
                    // The callback is stored on the listener, not here, so the response listener
                    // reaches the same callback.
                    outer.setLoginCallback(callback);
          }

          @Override
          public void loginGoogleGame()
          {
                    if (outer.getLoginCallback() != null)
                    {
                              outer.getLoginCallback().onLoginStarted();
                    }

                    SdkInitManager.getInstance().initGoogleToken();

                    new GoogleGameLoginStub(this);
                    // fails here with a NullPointerException
                    throw null;
          }

          @Override
          public String getLastUserEmail()
          {
                    // Reads the email LoginResponseListener stores after a success that returned a
                    // non-empty email; returns an empty string when none is stored.
                    return SdkPreferences.getString("user_email", "");
          }

          @Override
          public String getLastLoginText(Context context)
          {
                    // Parses the value the same way as tryLastLogin, but each replayable type and
                    // PC map to a localized string resource looked up by name. Token, unknown
                    // names and unlisted constants give an empty string.
                    final String lastLoginType = SdkPreferences.getString("last_login_channel", "");
                    if (!TextUtils.isEmpty(lastLoginType) && !lastLoginType.equals(LoginType.Token.name()))
                    {
                              try
                              {
                                        LoginType type = LoginType.valueOf(lastLoginType);
                                        switch (type)
                                        {
                                                  case Guest:
                                                  {
                                                            return context.getString(DialogThemes.getResId(context, "quatetia_last_login_guest_text"));
                                                  }

                                                  case Fb:
                                                  {
                                                            return context.getString(DialogThemes.getResId(context, "quatetia_last_login_fb_text"));
                                                  }

                                                  case Google:
                                                  {
                                                            return context.getString(DialogThemes.getResId(context, "quatetia_last_login_google_text"));
                                                  }

                                                  case Naver:
                                                  {
                                                            return context.getString(DialogThemes.getResId(context, "quatetia_last_login_naver_text"));
                                                  }

                                                  case Huawei:
                                                  {
                                                            return context.getString(DialogThemes.getResId(context, "quatetia_last_login_huawei_text"));
                                                  }

                                                  case PC:
                                                  {
                                                            return context.getString(DialogThemes.getResId(context, "quatetia_last_login_pc_text"));
                                                  }
                                        }
                              } catch (Exception e)
                              {
                                        // Ignore
                              }
                    }

                    return "";
          }

          @Override
          public boolean isBackCancelDialogEnabled()
          {
                    // Only the exact string "1" enables it.
                    return "1".equals(SdkPreferences.getString("backCancelDialogEnable"));
          }

          @Override
          public boolean isGuestLoginHidden()
          {
                    // Same exact "1" rule, here for hiding guest login.
                    return "1".equals(SdkPreferences.getString("isHideGuestLogin"));
          }

          @Override
          public boolean isCustomerServiceEnabled()
          {
                    // Here "1" is compared ignoring case, as with isOpenHwLogin.
                    return "1".equalsIgnoreCase(SdkPreferences.getString("isShowCustomerService"));
          }

          @Override
          public void dismiss()
          {
                    // Clearing the flag lets the next login() call run. A pending request still
                    // clears it again when its reply arrives.
                    outer.setLoginInProgress(false);
          }

}
