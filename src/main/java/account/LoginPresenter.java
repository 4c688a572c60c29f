/*
 * Contract between the login screens and the login logic. Screens hand in a LoginViewCallback and
 * ask which channels and options to show. They then forward user actions such as email, guest,
 * token, registration, third-party login and password reset. Results come back through the
 * callback.
 */
package account;

import android.content.Context;

/**
 * What the login screens ask of the login logic (LoginDialog, FloatLoginView).
 */
public interface LoginPresenter {
    void setLoginCallback(LoginViewCallback callback);

    boolean isBackCancelDialogEnabled();

    void dismiss();

    boolean isCustomerServiceEnabled();

    void openVipCustom();

    String getLastUserEmail();

    void onNormalLogin(String email, String passwd);

    boolean isGoogleLoginAvailable();

    void loginGoogleGame();

    void onGuestLogin();

    boolean isFacebookLoginAvailable();

    boolean isGoogleIdAvailable();

    boolean isNaverAvailable();

    boolean isHuaweiLoginAvailable();

    boolean isGuestLoginHidden();

    void onFacebookLogin();

    void onGoogleLogin();

    void onNaverLogin();

    void onHuaweiLogin();

    String getLastLoginText(Context context);

    boolean tryLastLogin();

    void forgetPassword(String email);

    void onRegisterLogin(boolean isUpgrade, String email, String passwd);

    boolean hasConfirmDialog();

    void onTokenLogin();

    void bindConfirmDialog(Runnable loginAction);
}
