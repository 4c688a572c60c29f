/*
 * Stand-in for the sign-in services (Facebook, Google, Huawei, Naver), which can't be had here.
 * Loading this class registers one channel each, as a game build that includes those modules
 * would. A run gives the name of the player who signs in; while none is given, sign-in is
 * cancelled.
 */
package signin;

import android.app.Activity;

import com.quatetia.sdk.util.UtilActivity;

import account.SdkInitManager;
import account.ThirdPartyCallback;
import account.ThirdPartyLogin;

import java.util.HashMap;
import java.util.Map;

public class SignInServices implements ThirdPartyLogin {
    /** The player who signs in on the next login, or null to cancel it. */
    public static volatile String accountName;

    static {
        for (UtilActivity.LoginChannel channel : new UtilActivity.LoginChannel[]{UtilActivity.LoginChannel.FBLogin,
                UtilActivity.LoginChannel.GoogleLogin, UtilActivity.LoginChannel.HwLogin, UtilActivity.LoginChannel.NaverLogin}) {
            SdkInitManager.getInstance().registerChannel(channel.name(), new SignInServices(channel.name()));
        }
    }

    private final String channel;
    private String clientId;

    public SignInServices(String channel) {
        this.channel = channel;
    }

    @Override
    public void init(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public void login(Activity activity, ThirdPartyCallback callback) {
        if (accountName == null) {
            callback.onCancel();
            return;
        }
        if (channel.equals(UtilActivity.LoginChannel.GoogleLogin.name()) && clientId == null) {
            callback.onError("no web client id");
            return;
        }
        String id = channel + "-" + accountName;
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("idToken", id);
        data.put("token", Integer.toHexString((id + System.nanoTime()).hashCode()));
        data.put("thirdExtra", channel);
        callback.onSuccess(data);
    }
}
