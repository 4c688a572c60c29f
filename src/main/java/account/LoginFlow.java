package account;

/**
 * A regional login flow: the agreement before login and the account dialog.
 */
public interface LoginFlow {
    void setListener(OnConfirmListener listener);

    void setLoginCallback(OnConfirmListener callback);

    void checkAccount(Runnable loginAction);

    void showAgreement(OnConfirmListener callback);
}
