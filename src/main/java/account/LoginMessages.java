package account;

import com.quatetia.sdk.SdkUser;

/** Builds the debug text shown for the test account. */
public class LoginMessages {
    /** Returns the app, device and account ids, one per line. */
    public static String getMessage() {
        SdkUser user = EventTracker.getInstance().getCurrentUser();
        return "App: " + AccountManager.getInstance().getClientId()
                + "\nDevice: " + AccountManager.getInstance().getDeviceId()
                + "\nAccount: " + (user == null ? "-" : user.getAccountId());
    }
}
