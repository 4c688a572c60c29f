/*
 * Robolectric tests of the login dialog flows: guest login, registration with its field checks,
 * email login, the one-hour limit on forgotten-password requests, auto-login after the agreement
 * and the welcome float, the last-login page after a refused token, binding a guest, logout, the
 * VIP button, and how the response listener treats result codes. post calls the server directly to
 * set up accounts. The helpers fill the edit fields in order, click, drain the main looper and
 * return the newest toast.
 */
package com.zenbevio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.ui.LoginDialogListener;
import com.quatetia.ui.LoginDialogPresenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import account.EventTracker;
import account.SdkInitManager;
import account.SdkPreferences;

public class LoginTest extends PlatformTestBase {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own unused email.
     */
    private final String email = "p" + System.nanoTime() + "@mail.example";

    /** The stand-in's answer data for an action, asked directly. */
    private static JSONObject post(String action, String body) throws Exception {
        // Posts the raw JSON body to the server base plus the action name and returns the answer's
        // data object; it throws if the answer has no data.
        HttpURLConnection c = (HttpURLConnection) new URL(server.base() + action).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes());
        return new JSONObject(new String(c.getInputStream().readAllBytes())).getJSONObject("data");
    }

    private JSONObject register() throws Exception {
        return post("register", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}");
    }

    private static LoginDialogListener listener() {
        return (LoginDialogListener) SdkInitManager.getInstance().getLoginListener();
    }

    /** Waits for a new dialog to show after the call. */
    private static Dialog newDialog(Runnable call) throws Exception {
        // The dialog shown before the call is remembered, so the wait needs a dialog different
        // from any left over from earlier.
        Dialog old = ShadowDialog.getLatestDialog();
        call.run();
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void fill(Dialog d, String... texts) {
        // The texts fill the fields in this order, so fill(d, email) sets only account_edit and
        // leaves the password fields untouched.
        String[] ids = {"account_edit", "passwd_edit", "passwd_edit2"};
        for (int i = 0; i < texts.length; i++) {
            ((EditText) find(d, ids[i])).setText(texts[i]);
        }
    }

    private static String click(Dialog d, String id) {
        find(d, id).performClick();
        // The newest toast may come from an earlier action, or be null if none was shown.
        return toast();
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void guestButtonLogsInAndClosesTheDialog() throws Exception {
        Dialog d = newDialog(PlatformMgr::ShowLoginView);
        click(d, "guest_btn");
        waitForUnity("didLoginSuccess");
        SdkUser user = EventTracker.getInstance().getCurrentUser();
        // The first engine message has the form "login {json}"; stripping the prefix leaves the
        // JSON with the accountId and token.
        JSONObject msg = new JSONObject(unity.get(0).substring("login ".length()));
        assertEquals(user.getAccountId(), msg.getString("accountId"));
        assertEquals(user.getToken(), msg.getString("token"));
        waitFor("dialog closed", () -> !d.isShowing());
    }

    @Test
    public void registerPageChecksItsFieldsThenRegisters() throws Exception {
        Dialog d = newDialog(PlatformMgr::ShowLoginView);
        click(d, "register_btn");
        // Each row holds the email, password, repeated password and expected toast, checked in
        // order: empty email, bad format, empty password, a length outside 6 to 20 (12345 has 5
        // characters), and a mismatch.
        String[][] cases = {
                {"", "", "", "Please enter your email"},
                {"not-an-email", "", "", "Please enter a valid email"},
                {email, "", "", "Please enter your password"},
                {email, "12345", "12345", "The password must have 6 to 20 characters"},
                {email, "secret1", "secret2", "The passwords do not match"},
        };
        for (String[] c : cases) {
            fill(d, c[0], c[1], c[2]);
            assertEquals(c[3], click(d, "confirm_btn"));
        }
        fill(d, email, "secret1", "secret1");
        ((CheckBox) find(d, "checkbox")).setChecked(false);
        assertEquals("Please accept the terms first", click(d, "confirm_btn"));
        ((CheckBox) find(d, "checkbox")).setChecked(true);
        click(d, "confirm_btn");
        // The email is still free: none of the refused entries was sent.
        waitForUnity("didLoginSuccess");
        assertEquals(email, EventTracker.getInstance().getCurrentUser().getEmail());
        waitFor("dialog closed", () -> !d.isShowing());
    }

    @Test
    public void loginPageLogsInAndKeepsTheDialogOnAWrongPassword() throws Exception {
        register();
        Dialog d = newDialog(PlatformMgr::ShowLoginView);
        // Only the email and the password are filled; the repeat field is not used on this page.
        fill(d, email, "wrong12");
        click(d, "login_btn");
        // The refusal comes from the server, so its toast is polled for rather than read right
        // after the click.
        waitForToast("Wrong email or password");
        assertTrue(d.isShowing());
        // A failed login keeps the dialog open and sends nothing to the engine.
        assertTrue(unity.isEmpty());
        fill(d, email, "secret1");
        click(d, "login_btn");
        waitForUnity("didLoginSuccess");
        waitFor("dialog closed", () -> !d.isShowing());
        // After an email login, the address is saved under user_email.
        assertEquals(email, SdkPreferences.getString("user_email"));
    }

    @Test
    public void forgottenPasswordSendsOneResetAnHour() throws Exception {
        register();
        Dialog d = newDialog(PlatformMgr::ShowLoginView);
        click(d, "btnLoginViewForgetPw");
        fill(d, email);
        click(d, "confirm_btn");
        waitForToast("A reset link was sent to " + email);
        fill(d, email);
        // The second request within the hour is refused at once, so the toast is already there
        // when the click returns.
        assertEquals("A reset link was already sent in the last hour. Please check your inbox.", click(d, "confirm_btn"));
        // A request more than an hour old no longer holds the next one back.
        SdkPreferences.putLong(email, System.currentTimeMillis() - 3700000L);
        // Resetting the toasts keeps the first toast, which has the same text, from satisfying the
        // wait.
        ShadowToast.reset();
        click(d, "confirm_btn");
        waitForToast("A reset link was sent to " + email);
    }

    @Test
    public void autoLoginAgreesThenShowsTheFloatAndLogsIn() throws Exception {
        // The registered account is saved as the last user, so autoLogin has someone to log in
        // after the agreement.
        EventTracker.getInstance().saveUser(register());
        SdkPreferences.putString("agreementHtml", "<p>Terms</p>");
        AlertDialog agreement = (AlertDialog) newDialog(QuatetiaSDK::autoLogin);
        Dialog f = newDialog(() -> agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        waitFor("welcome", () -> find(f, "user_account_tv") != null
                && email.equals(((TextView) find(f, "user_account_tv")).getText().toString()));
        // The float shows the account, but nothing has been sent to the engine yet.
        assertTrue(unity.isEmpty());
        // Advancing the main looper clock by four seconds lets the float's delayed login run,
        // after which the float is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitForUnity("didLoginSuccess");
        assertFalse(f.isShowing());
    }

    /** Auto-login with a saved user whose token the server refuses: the float, then the dialog. */
    private static Dialog afterRefusedToken(String channel) throws Exception {
        // A saved user whose token the server refuses, together with the last channel the caller
        // chooses.
        EventTracker.getInstance().saveUser(new JSONObject("{\"accountId\":\"1\",\"token\":\"bad\"}"));
        SdkPreferences.putString("last_login_channel", channel);
        QuatetiaSDK.autoLogin();
        // Exactly two dialogs are shown, the float and then the login page, and the float has
        // already been closed.
        waitFor("float, then login", () -> ShadowDialog.getShownDialogs().size() == 2);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void refusedTokenOpensTheLastLoginPageThatReplaysTheChannel() throws Exception {
        Dialog d = afterRefusedToken("Guest");
        assertTrue(d.isShowing());
        // The confirm button names the saved channel, and clicking it repeats that channel's
        // login.
        assertEquals("Continue with Guest", ((TextView) find(d, "confirm_btn")).getText().toString());
        click(d, "confirm_btn");
        waitForUnity("didLoginSuccess");
        waitFor("dialog closed", () -> !d.isShowing());
    }

    @Test
    public void tryLastLoginReplaysOnlyARealChannel() throws Exception {
        LoginDialogPresenter p = new LoginDialogPresenter(listener());
        for (String channel : new String[]{"Token", "PC", "Other"}) {
            SdkPreferences.putString("last_login_channel", channel);
            // None of these channel names is replayed; the channel serves as the assertion
            // message, so a failure names it.
            assertFalse(channel, p.tryLastLogin());
        }
        // Without a replay, the last-login button falls back to the login page.
        Dialog d = afterRefusedToken("PC");
        assertEquals("Continue with Email", ((TextView) find(d, "confirm_btn")).getText().toString());
        click(d, "confirm_btn");
        // The fallback shows the login page and sends nothing to the engine.
        assertTrue(find(d, "login_btn").isShown());
        assertTrue(unity.isEmpty());
    }

    @Test
    public void bindDialogUpgradesAGuestOnce() throws Exception {
        // A guest created on the server, with the email as its device id, starts out unbound.
        EventTracker.getInstance().setCurrentUser(new SdkUser(post("guest", "{\"deviceId\":\"" + email + "\"}")));
        assertFalse(PlatformMgr.CheckAccountBind());
        Dialog d = newDialog(PlatformMgr::ShowBindDialog);
        assertEquals("Bind", ((TextView) find(d, "register_btn")).getText().toString());
        fill(d, email, "secret1", "secret1");
        click(d, "confirm_btn");
        waitForUnity("didBindSuccess");
        assertTrue(PlatformMgr.CheckAccountBind());
        waitFor("dialog closed", () -> !d.isShowing());
        // Once the account is bound, ShowBindDialog opens no new dialog, so the newest dialog is
        // still the closed bind dialog.
        PlatformMgr.ShowBindDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutForgetsTheSavedUser() throws Exception {
        EventTracker.getInstance().saveUser(register());
        PlatformMgr.Logout();
        // Logout sends exactly one message to the engine, and the next autoLogin opens the login
        // dialog because the saved user is gone.
        assertEquals(List.of("login {\"code\":\"didLogout\"}"), unity);
        Dialog d = newDialog(QuatetiaSDK::autoLogin);
        assertTrue(find(d, "login_btn").isShown());
    }

    @Test
    public void vipButtonFollowsTheConfigAndOpensTheVipPage() throws Exception {
        Dialog d = newDialog(PlatformMgr::ShowLoginView);
        // Under the server's default config the VIP button is shown and opens the
        // vipCustomerServiceUrl page; setting isShowCustomerService to "0" hides it.
        assertTrue(find(d, "vipcustom_btn").isShown());
        click(d, "vipcustom_btn");
        assertEquals(server.config.get("vipCustomerServiceUrl"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // The back key closes this dialog before the next one is opened.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        SdkPreferences.putString("isShowCustomerService", "0");
        assertFalse(find(newDialog(PlatformMgr::ShowLoginView), "vipcustom_btn").isShown());
    }

    @Test
    public void responseListenerTakes200And40009AsSuccessAndReportsErrors() throws Exception {
        Dialog d = newDialog(PlatformMgr::ShowLoginView);
        HttpRequest guest = new HttpRequest("guest", null);
        // An error whose data is an array toasts the array's first entry; otherwise the message is
        // toasted, and onError toasts "Login failed " followed by the exception's message.
        listener().httpCallback.onResponse(guest, new JSONObject("{\"resultCode\":500,\"message\":\"m\",\"data\":[\"First\"]}"));
        assertEquals("First", toast());
        listener().httpCallback.onResponse(guest, new JSONObject("{\"resultCode\":401,\"message\":\"Plain\",\"data\":{}}"));
        assertEquals("Plain", toast());
        listener().httpCallback.onError(guest, new IOException("offline"));
        assertEquals("Login failed offline", toast());
        listener().httpCallback.onResponse(guest, new JSONObject("{\"resultCode\":200}"));
        // A 200 answer without data cannot be read and ends as a failure with a toast.
        assertEquals("The server's answer could not be read", toast());
        // None of these failures leaves a login in progress, closes the dialog or sends anything
        // to the engine.
        assertFalse(listener().isLoginInProgress());
        assertTrue(d.isShowing() && unity.isEmpty());
        // 40009 counts as a success: its message is toasted, one login message carrying the data's
        // accountId is sent, and the dialog closes.
        listener().httpCallback.onResponse(guest, new JSONObject(
                "{\"resultCode\":40009,\"message\":\"Welcome back\",\"data\":{\"accountId\":\"7\",\"token\":\"t\"}}"));
        waitForToast("Welcome back");
        assertEquals(1, unity.size());
        assertEquals("7", new JSONObject(unity.get(0).substring("login ".length())).getString("accountId"));
        assertFalse(d.isShowing());
    }
}
