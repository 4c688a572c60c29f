/*
 * Robolectric tests of the login and account dialogs, driven through PlatformMgr and QuatetiaSDK.
 * They cover the agreement shown before the login, the account dialog's fields and buttons, bind
 * mode, the account-center link and the toast when it is refused, third-party channel logins, a
 * channel error, and logins without any dialog. The helpers wait for a showing dialog that holds a
 * given view id, click it and then drain the main looper, or log in through one button so the
 * later steps start from a saved user. Tests that swap a channel or a listener put it back in
 * finally.
 */
package com.zenbevio.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.SdkUser;
import com.quatetia.ui.LoginDialogListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import account.EventTracker;
import account.SdkInitManager;
import account.SdkPreferences;
import account.ThirdPartyLogin;
import signin.SignInServices;

public class AccountDialogTest extends PlatformTestBase {
    /** Waits for a showing dialog with this view shown. */
    private Dialog next(String idName) throws InterruptedException {
        // Polls until the newest dialog is showing and the view with this id is both present and
        // shown, then returns that dialog; the id also serves as the wait's description.
        waitFor(idName, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The null check comes first, so isShown is never called on a view the dialog lacks.
            return d != null && d.isShowing() && find(d, idName) != null && find(d, idName).isShown();
        });
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String idName) {
        find(dialog, idName).performClick();
        // Draining the main looper runs whatever the click posted, such as a new dialog or a
        // toast, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Dialog dialog, String idName) {
        return ((TextView) find(dialog, idName)).getText().toString();
    }

    /** Logs in with a button of the login dialog; its closing ends the login in progress. */
    private void login(String button) throws InterruptedException {
        // Clears earlier recorded engine messages, so the wait below can only be met by this
        // login's reply.
        unity.clear();
        PlatformMgr.ShowLoginView();
        Dialog dialog = next(button);
        click(dialog, button);
        waitForUnity("didLoginSuccess");
        // Polls the dialog captured above rather than the latest one, so a dialog opened later
        // cannot stand in for the login dialog.
        waitFor("login dialog closed", () -> !dialog.isShowing());
    }

    private static String lastType() {
        // Returns null when no user has been saved yet.
        SdkUser user = EventTracker.getInstance().getLastUser();
        return user == null ? null : user.getThirdType();
    }

    /** autoLogin's float for the saved user, then its account button. */
    private Dialog accountDialog() throws InterruptedException {
        QuatetiaSDK.autoLogin();
        click(next("account_btn"), "account_btn");
        // The account dialog is recognised by its current_id_text view.
        return next("current_id_text");
    }

    @Test
    public void agreementComesBeforeTheLoginOnlyWhenConfigured() throws Exception {
        // With agreement HTML set, showLoginView first shows an AlertDialog; accepting it opens
        // the login dialog, and the back key then closes that dialog.
        SdkPreferences.putString("agreementHtml", "<b>Our terms</b>");
        QuatetiaSDK.showLoginView();
        waitFor("agreement", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        // The agreement is the newest dialog of any kind, so nothing else was opened before it.
        assertSame(agreement, ShadowDialog.getLatestDialog());
        // The message shows the HTML as text without its tags, so "<b>Our terms</b>" reads "Our
        // terms".
        assertEquals("Our terms", shadowOf(agreement).getMessage().toString());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next("login_btn").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // With an empty agreement, autoLogin goes straight to the login dialog, and the newest
        // AlertDialog is still the earlier one, so no new agreement was built.
        SdkPreferences.putString("agreementHtml", "");
        QuatetiaSDK.autoLogin();
        next("login_btn");
        assertSame(agreement, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void accountDialogShowsTheAccountAndSwitchOpensThePlainLogin() throws Exception {
        // A guest login leaves an account that is not bound, and under the default preferences
        // both modify and delete are shown.
        login("guest_btn");
        Dialog dialog = accountDialog();
        assertEquals(EventTracker.getInstance().getLastUser().getAccountId(), text(dialog, "current_id_text"));
        assertEquals("Not bound", text(dialog, "bind_state_text"));
        assertTrue(find(dialog, "modify_btn").isShown() && find(dialog, "delete_btn").isShown());
        // Switch closes the account dialog and opens the login in plain mode, where register_btn
        // reads "Register" rather than "Bind".
        click(dialog, "switch_btn");
        Dialog login = next("login_btn");
        assertFalse(dialog.isShowing());
        assertEquals("Register", text(login, "register_btn"));
    }

    @Test
    public void bindOpensBindModeAndABoundAccountShowsOnlySwitch() throws Exception {
        login("guest_btn");
        Dialog dialog = accountDialog();
        // Bind opens the register layout, recognised by its second password field, in bind mode,
        // where register_btn reads "Bind".
        click(dialog, "bind_btn");
        Dialog bind = next("passwd_edit2");
        assertFalse(dialog.isShowing());
        assertEquals("Bind", text(bind, "register_btn"));
        // nanoTime gives every run a new address, so a server that already holds earlier accounts
        // never sees the same email twice.
        String email = "b" + System.nanoTime() + "@mail.example";
        ((TextView) find(bind, "account_edit")).setText(email);
        ((TextView) find(bind, "passwd_edit")).setText("secret1");
        ((TextView) find(bind, "passwd_edit2")).setText("secret1");
        click(bind, "confirm_btn");
        waitForUnity("didBindSuccess");

        // With both preferences set to "0", the reopened dialog for the now bound account is
        // expected to show switch alone.
        SdkPreferences.putString("krAccountCenterEnable", "0");
        SdkPreferences.putString("isOpenAccountDelete", "0");
        dialog = accountDialog();
        assertEquals("Bound", text(dialog, "bind_state_text"));
        assertFalse(find(dialog, "bind_btn").isShown());
        assertFalse(find(dialog, "modify_btn").isShown());
        assertFalse(find(dialog, "delete_btn").isShown());
        assertTrue(find(dialog, "switch_btn").isShown());
    }

    @Test
    public void modifyShowsLoadingThenOpensItsLinkAndCloses() throws Exception {
        login("guest_btn");
        Dialog dialog = accountDialog();
        // Clicking without draining and then running a single main-looper task lets the loading
        // view be checked before the link request has answered.
        find(dialog, "modify_btn").performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(find(dialog, "loading_vp").isShown());
        // The dialog closes once the link has been opened.
        waitFor("link", () -> !dialog.isShowing());
        // The started activity's URL is the server base plus page/account-center?accountId= and
        // the user's id; for example, id 42 gives base + "page/account-center?accountId=42".
        assertEquals(server.base() + "page/account-center?accountId=" + EventTracker.getInstance().getLastUser().getAccountId(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusedLinkRequestToastsTheServersMessage() throws Exception {
        login("guest_btn");
        Dialog dialog = accountDialog();
        // The session's token is no longer valid on the server.
        EventTracker.getInstance().setCurrentUser(new SdkUser(new JSONObject().put("accountId", "1").put("token", "stale")));
        // The delete button asks for a link the same way; the refusal toasts the server's message,
        // keeps the dialog open, hides the loading view and starts no activity.
        click(dialog, "delete_btn");
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid accountId or token", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(find(dialog, "loading_vp").isShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void thirdPartyButtonsLogInAndSaveTheirChannel() throws Exception {
        SignInServices.accountName = "p" + System.nanoTime();
        // Each row holds a button id, the value expected in last_login_channel, and the
        // third-party type of the saved user.
        String[][] channels = {{"google_btn", "Google", "google"}, {"huawei_btn", "Huawei", "huawei"},
                {"facebook_btn", "Fb", "facebook"}};
        for (String[] channel : channels) {
            login(channel[0]);
            // The channel preference is polled rather than asserted at once, because it is checked
            // only after the login reply has arrived.
            waitFor(channel[1], () -> channel[1].equals(SdkPreferences.getString("last_login_channel")));
            assertEquals(channel[2], lastType());
        }
    }

    @Test
    public void channelErrorToastsAndCancelGivesNothing() throws Exception {
        // The registered GoogleLogin channel is kept so that the finally block can restore it
        // after the fresh SignInServices has been used.
        ThirdPartyLogin google = SdkInitManager.getInstance().getChannel("GoogleLogin");
        SdkInitManager.getInstance().registerChannel("GoogleLogin", new SignInServices("GoogleLogin"));
        try {
            SdkPreferences.putString("googleWebClientId", "");
            PlatformMgr.ShowLoginView();
            Dialog dialog = next("google_btn");
            // The first click yields no toast, which is the cancel case of the test name; once
            // accountName is set, the second click reaches the empty web client id and fails with
            // a toast.
            click(dialog, "google_btn");
            assertNull(ShadowToast.getTextOfLatestToast());
            SignInServices.accountName = "p" + System.nanoTime();
            click(dialog, "google_btn");
            assertEquals("Google login failed (no web client id)", ShadowToast.getTextOfLatestToast());
            // A failed or cancelled channel keeps the login dialog open and sends nothing to the
            // engine.
            assertTrue(dialog.isShowing());
            assertTrue(unity.isEmpty());
        } finally {
            SdkInitManager.getInstance().registerChannel("GoogleLogin", google);
        }
    }

    @Test
    public void huaweiOnlyAndQooLogInWithoutADialog() throws Exception {
        // A game start in these modes: no login screen of an earlier test holds the login callback.
        ((LoginDialogListener) SdkInitManager.getInstance().getLoginListener()).setLoginCallback(null);
        SignInServices.accountName = "p" + System.nanoTime();
        // With ShowHuaweiLoginOnly set to "1", ShowLoginView logs in through the Huawei channel
        // directly.
        SdkPreferences.putString("ShowHuaweiLoginOnly", "1");
        PlatformMgr.ShowLoginView();
        waitForUnity("didLoginSuccess");
        waitFor("huawei user", () -> "huawei".equals(lastType()));
        SdkPreferences.putString("ShowHuaweiLoginOnly", "0");
        // Once Huawei-only mode is off, a registered QooLogin channel makes ShowLoginView log in
        // through Qoo instead.
        SdkInitManager.getInstance().registerChannel("QooLogin", new SignInServices("QooLogin"));
        try {
            unity.clear();
            PlatformMgr.ShowLoginView();
            waitForUnity("didLoginSuccess");
            waitFor("qoo user", () -> "qoo".equals(lastType()));
        } finally {
            // Passing null unregisters the channel, so later tests see the login dialog again.
            SdkInitManager.getInstance().registerChannel("QooLogin", null);
        }
        // Neither mode opened any dialog during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
