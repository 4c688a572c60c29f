/*
 * Keeps the logged-in SdkUser in memory and stores the last user as JSON text in SdkPreferences
 * under "saved_user". The login, register and bind paths send their result to AccountManager's
 * account listener, and login and register also log an event through AccountManager.logEvent.
 * Logout clears both the in-memory user and the saved one.
 */
package account;

import com.quatetia.sdk.SdkUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, the user saved for the next start, and the login steps' events.
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();
    private static final String SAVED_USER = "saved_user";

    private SdkUser currentUser;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public SdkUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(SdkUser user) {
        currentUser = user;
    }

    /**
     * The user saved by the last login, or null.
     */
    public SdkUser getLastUser() {
        // Saved text that does not parse as JSON is treated the same as having no saved user.
        String saved = SdkPreferences.getString(SAVED_USER);
        if (saved == null) {
            return null;
        }
        try {
            return new SdkUser(new JSONObject(saved));
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveUser(JSONObject json) {
        // Passing null stores null, which getLastUser then reports as no user.
        SdkPreferences.putString(SAVED_USER, json == null ? null : json.toString());
    }

    /**
     * A bind: the current user now has an email.
     */
    public void updateUser(JSONObject json) {
        currentUser = new SdkUser(json);
        // The account listener must be set before a bind, or the call fails with a
        // NullPointerException; the same applies to loginUser and registerUser.
        AccountManager.getInstance().getAccountListener().didBindSuccess(currentUser.getAccountId(), currentUser.getToken());
    }

    public void loginUser(SdkUser user) {
        // The event is logged before the listener is told, and the current user itself is not
        // changed here.
        logEvent("login");
        AccountManager.getInstance().getAccountListener().didLoginSuccess(user.getAccountId(), user.getToken());
    }

    public void registerUser(SdkUser user) {
        logEvent("register");
        AccountManager.getInstance().getAccountListener().didLoginSuccess(user.getAccountId(), user.getToken());
    }

    public void logout() {
        currentUser = null;
        saveUser(null);
    }

    public void logEvent(String name) {
        AccountManager.getInstance().logEvent(name, new HashMap<String, Object>());
    }

    public void trackEvent() {
        logEvent("account_link");
    }
}
