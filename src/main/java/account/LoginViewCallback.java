package account;

/**
 * The login screens' callback: progress and results of a login request.
 */
public interface LoginViewCallback {
    void onLoginStarted();

    void onLoginFinished();

    void onLoginError(String message);

    void onAccountSaved(String email, String accountId);

    void onPasswordResetRequested();

    void onLoginReady(Runnable saveUser);
}
