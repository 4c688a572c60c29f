package account;

import android.app.Activity;

/**
 * A sign-in channel, registered with SdkInitManager.registerChannel under a LoginChannel name.
 */
public interface ThirdPartyLogin {
    void init(String clientId);

    void login(Activity activity, ThirdPartyCallback callback);
}
