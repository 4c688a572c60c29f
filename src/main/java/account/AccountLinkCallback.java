package account;

/**
 * The account-link callback: a link request started, finished, or answered with its url.
 */
public interface AccountLinkCallback {
    void onStart();

    void onFinish();

    void onSuccess(String url);
}
