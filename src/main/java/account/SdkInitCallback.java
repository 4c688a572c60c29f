/*
 * Success and failure callbacks for SDK initialisation, collected through
 * SdkInitManager.addInitCallback.
 */
package account;

public interface SdkInitCallback {
    void onInitialized();

    void onInitFailed();
}
