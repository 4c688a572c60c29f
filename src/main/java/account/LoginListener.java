/*
 * Login hook stored by SdkInitManager: it reports whether a login email exists and starts a login.
 */
package account;

public interface LoginListener {
    boolean hasLoginEmail();

    void login(boolean check, boolean show);
}
