package account;

/**
 * What the account dialog shows and does for the current account.
 */
public interface AccountInfo {
    void onLoginRequest();

    void onConfirm();

    String getAccountId();

    boolean isEmailBound();

    boolean isAccountCenterEnabled();

    void openAccountCenter();

    boolean isLocked();

    void openDeleteAccount();

    void setDeleteCallback(AccountLinkCallback callback);
}
