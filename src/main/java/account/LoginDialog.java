/*
 * Builds a paged account dialog: a root layout with a tab strip and a body container that holds
 * one page at a time, either login, forgotten password, register or last login. The static entry
 * points create an instance, buildDialog inflates and wires every page to a LoginPresenter and
 * picks the first page, and the presenter reports progress back through the LoginViewCallback
 * registered in setPresenter. The page tags, the buttonsByTag map and the body's first child
 * together drive back and Enter key handling. The static theme is assigned only in openLogin, so
 * showLogin and showDefaultLogin rely on it having been set by an earlier openLogin call.
 */
package account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Each static entry point creates a fresh instance, so the view fields and flags below belong to a
 * single dialog.
 */
public class LoginDialog {

    public View rootView;
    public View tabView;
    public View loginView;
    public View forgetPwdView;
    public View registerView;
    public View lastLoginView;
    public View loadingView;
    /**
     * The body holds one page at a time; the key listener treats its child at index 0 as the
     * current page.
     */
    public ViewGroup bodyContainer;
    public Dialog dialog;
    public LoginPresenter presenter;
    /**
     * Copied from bindEmail before the pages are initialised; initLoginView reads it to label and
     * style the register tab, and the register page passes it to onRegisterLogin.
     */
    public boolean bindMode;
    /**
     * Mirrors the login page's privacy checkbox, which initLoginView sets checked to match this
     * default; the login and guest buttons refuse to proceed while it is false.
     */
    public boolean privacyChecked = true;
    /**
     * Mirrors the register page's own privacy checkbox, kept apart from the login page's flag so
     * each page has its own consent state.
     */
    public boolean registerPrivacyChecked = true;
    /**
     * Static and shared by every instance; every init and styling method dereferences it, so it
     * must be non-null before buildDialog runs.
     */
    public static ThemeColors theme;
    /**
     * Maps a page tag to the button that Enter should press on that page; the login, forgotten
     * password and register pages add one, the last-login page does not.
     */
    public final Map<Object, Button> buttonsByTag = new HashMap<>();

    /**
     * Refreshes the static theme from the application context, then either hands off to the
     * floating view or builds the paged dialog, which opens on register when bindEmail is true and
     * on login otherwise.
     */
    public static void openLogin(Activity activity, LoginPresenter presenter, boolean floatDialog, boolean bindEmail) {
        theme = ThemeColors.from(activity.getApplicationContext());
        if (floatDialog) {
            FloatLoginView.show(activity, presenter);
            return;
        }
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.buildDialog(activity, presenter, bindEmail);
        loginDialog.show();
    }

    /**
     * Same as the non-floating branch of openLogin, except that theme is not refreshed and a
     * tracking event is logged after showing.
     */
    public static void showLogin(Activity activity, LoginPresenter presenter, boolean bindEmail) {
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.buildDialog(activity, presenter, bindEmail);
        loginDialog.show();
        EventTracker.getInstance().logEvent("step_show_normal_login");
    }

    /**
     * Builds in normal mode, not bind mode, but opens on the last-login page instead of the login
     * page.
     */
    public static void showDefaultLogin(Activity activity, LoginPresenter presenter) {
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.buildDialog(activity, presenter, false);
        loginDialog.showLastLogin();
    }

    public void show() {
        // dialog stays null until buildDialog has run, so calling show first does nothing.
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    public final void showLastLogin() {
        if (this.dialog != null) {
            // The page is swapped before showing, so the dialog appears already on the last-login
            // page.
            selectView(this.lastLoginView);
            this.dialog.show();
        }
    }

    public final void buildDialog(Activity activity, LoginPresenter presenter, final boolean bindEmail) {
        // The presenter must be set first, because the init methods below call it, for example for
        // flags and the last user email.
        setPresenter(presenter);
        LayoutInflater inflater = activity.getLayoutInflater();
        this.rootView = ViewLocator.inflateLayout(inflater, "quatetia_view_base2");
        // Assigned before initLoginView, which reads it to choose the register tab's label and
        // starting style.
        this.bindMode = bindEmail;
        this.loginView = ViewLocator.inflateLayout(inflater, "quatetia_view_login2");
        this.forgetPwdView = ViewLocator.inflateLayout(inflater, "quatetia_view_pwd_forget2");
        this.registerView = ViewLocator.inflateLayout(inflater, "quatetia_view_register2");
        this.lastLoginView = ViewLocator.inflateLayout(inflater, "quatetia_view_last_login");
        // Tags identify the page shown in the body; the back key closes the dialog only on the login page (123)
        this.loginView.setTag(123);
        this.forgetPwdView.setTag(124);
        this.registerView.setTag(125);
        this.lastLoginView.setTag(127);
        // Both are looked up in the root layout; selectView toggles the tab strip and replaces the
        // body's content.
        this.tabView = ViewLocator.findView(this.rootView, "tab");
        this.bodyContainer = (ViewGroup) ViewLocator.findView(this.rootView, "body");
        // initLoginView also styles the tab buttons held in rootView, and initLastLoginView asks
        // the presenter for the last login text, so the theme and presenter must be in place by
        // now.
        initLoginView();
        initForgetPwdView();
        initRegisterView();
        initHeader();
        initLoadingView();
        initLastLoginView();
        // Bind mode opens on the register page; otherwise the login page comes first.
        if (bindEmail) {
            this.tabView.setVisibility(View.GONE);
            selectView(this.registerView);
        } else {
            selectView(this.loginView);
        }
        // The style is looked up by name; outside touches never close the dialog, and the
        // presenter decides whether it is cancelable.
        this.dialog = new Dialog(activity, DialogThemes.getStyleId(activity, "quatetia_dialog_custom_style"));
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(this.presenter.isBackCancelDialogEnabled());
        this.dialog.setContentView(this.rootView);
        // Back on any page other than login returns to the login page, except in bind mode, where
        // it closes the dialog.
        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is handled on key down and only when the body holds a tagged page; every
                // page built here carries a tag, so these checks cover an empty body.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && LoginDialog.this.bodyContainer.getChildAt(0) != null && LoginDialog.this.bodyContainer.getChildAt(0).getTag() != null) {
                    // Example: back on forgotten password (tag 124) returns to login, while back
                    // on login (123) dismisses both the presenter and the dialog.
                    if ((Integer) LoginDialog.this.bodyContainer.getChildAt(0).getTag() != 123) {
                        if (bindEmail) {
                            LoginDialog.this.presenter.dismiss();
                            LoginDialog.this.dialog.dismiss();
                            return true;
                        }
                        LoginDialog.this.selectView(LoginDialog.this.loginView);
                        return true;
                    }
                    LoginDialog.this.presenter.dismiss();
                    LoginDialog.this.dialog.dismiss();
                    return true;
                } else if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_ENTER || LoginDialog.this.bodyContainer.getChildAt(0) == null) {
                    return false;
                } else {
                    // The current page's tag selects its submit button, so Enter runs the same
                    // checks as a tap; on the last-login page (127) no button is found and the key
                    // is still consumed.
                    Button button = LoginDialog.this.buttonsByTag.get(LoginDialog.this.bodyContainer.getChildAt(0).getTag());
                    if (button != null) {
                        button.performClick();
                    }
                    return true;
                }
            }
        });
        // The window can be null; when present it gets hardware acceleration and the system UI
        // flags supplied by ThemeColors.
        if (this.dialog.getWindow() != null) {
            this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            this.dialog.getWindow().getDecorView().setSystemUiVisibility(ThemeColors.getSystemUiFlags());
        }
    }

    public final void setPresenter(LoginPresenter presenter) {
        // Stores the presenter and registers a callback; the handlers reach views through
        // rootView, which buildDialog assigns just after this call.
        this.presenter = presenter;
        presenter.setLoginCallback(new LoginViewCallback() {
            public void onLoginStarted() {
                // View.post runs the change on the view's UI thread, so the presenter can report
                // from another thread.
                LoginDialog.this.rootView.post(new Runnable() {
                    public void run() {
                        // loadingView is unset until initLoadingView runs, hence the check.
                        if (LoginDialog.this.loadingView != null) {
                            LoginDialog.this.loadingView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            public void onLoginFinished() {
                LoginDialog.this.rootView.post(new Runnable() {
                    public void run() {
                        if (LoginDialog.this.loadingView != null) {
                            LoginDialog.this.loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            public void onLoginError(final String message) {
                LoginDialog.this.rootView.post(new Runnable() {
                    public void run() {
                        Toast.makeText(LoginDialog.this.rootView.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            public void onAccountSaved(String email, String accountId) {
                LoginDialog.this.rootView.post(new Runnable() {
                    public void run() {
                        // The dialog closes only while it is still showing, so a repeated save
                        // report does not dismiss the presenter a second time.
                        if (LoginDialog.this.dialog != null && LoginDialog.this.dialog.isShowing()) {
                            LoginDialog.this.presenter.dismiss();
                            LoginDialog.this.dialog.dismiss();
                        }
                    }
                });
            }

            public void onPasswordResetRequested() {
                // Reads the address from the field when the callback runs, stores the current time
                // under that address for the forgotten password button's one-hour wait, shows a
                // confirmation with the address formatted in, and clears the field.
                HandlerUtil.post(new Runnable() {
                    public void run() {
                        EditText emailView = (EditText) ViewLocator.findView(LoginDialog.this.forgetPwdView, "account_edit");
                        if (emailView != null) {
                            String email = emailView.getText().toString();
                            SdkPreferences.putLong(email, System.currentTimeMillis());
                            Toast.makeText(emailView.getContext(), String.format(emailView.getContext().getString(DialogThemes.getResId(emailView.getContext(), "quatetia_bind_email_success")), email), Toast.LENGTH_LONG).show();
                            emailView.setText("");
                        }
                    }
                });
            }

            @Override
            public void onLoginReady(Runnable command) {
                // The command runs at once on the caller's thread, without posting.
                command.run();
            }
        });
    }

    public final void initHeader() {
        // The body background uses a single theme colour and the logo area the full primary colour
        // array, with the cornerRadii arguments in opposite order, 0 and 20 versus 20 and 0.
        ViewLocator.findView(this.rootView, "out_body").setBackground(DrawableFactory.createBackground(new int[]{theme.getBackgroundColor()}, ViewLocator.cornerRadii(0, 20)));
        ViewLocator.findView(this.rootView, "logo_bg").setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), ViewLocator.cornerRadii(20, 0)));
        View vipCustom = ViewLocator.findView(this.rootView, "vipcustom_btn");
        // The customer service button is made visible and clickable only when enabled; otherwise
        // its layout visibility is left as is.
        if (this.presenter.isCustomerServiceEnabled()) {
            vipCustom.setVisibility(View.VISIBLE);
            vipCustom.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LoginDialog.this.presenter.openVipCustom();
                }
            });
        }
    }

    public final void initLoginView() {
        Button btnLogin = (Button) ViewLocator.findView(this.loginView, "login_btn");
        Button btnGuest = (Button) ViewLocator.findView(this.loginView, "guest_btn");
        View btnForgetPwd = ViewLocator.findView(this.loginView, "btnLoginViewForgetPw");
        // Both tab buttons are looked up in rootView, not in the login page, because they sit in
        // the shared tab strip.
        final Button btnRegister = (Button) ViewLocator.findView(this.rootView, "register_btn");
        final Button btnLogged = (Button) ViewLocator.findView(this.rootView, "account_btn");
        if (this.bindMode) {
            btnRegister.setText(DialogThemes.getResId(btnRegister.getContext(), "bind_btn"));
        } else {
            btnRegister.setText(DialogThemes.getResId(btnRegister.getContext(), "register_btn"));
        }
        final EditText accountEt = (EditText) ViewLocator.findView(this.loginView, "account_edit");
        final EditText passwordEt = (EditText) ViewLocator.findView(this.loginView, "passwd_edit");
        View privacyContainer = ViewLocator.findView(this.loginView, "privacy_container");
        CheckBox cbox = (CheckBox) ViewLocator.findView(this.loginView, "checkbox");
        TextView privacyTv = (TextView) ViewLocator.findView(this.loginView, "privacy_title");
        // Starts checked to agree with the privacyChecked default of true.
        cbox.setChecked(true);
        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginDialog.this.privacyChecked = isChecked;
            }
        });
        // The privacy row is shown only when ViewLocator.applyTheme returns true for its title.
        privacyContainer.setVisibility(ViewLocator.applyTheme(privacyTv, theme) ? View.VISIBLE : View.GONE);
        passwordEt.setTypeface(Typeface.DEFAULT);
        // Lets Enter on the login page (tag 123) press the login button.
        this.buttonsByTag.put(this.loginView.getTag(), btnLogin);
        // The guest button gets the single first primary colour with matching text, and the login
        // button the full colour array with the theme text colour.
        btnGuest.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors()[0], 20.0f));
        btnLogin.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), 20.0f));
        btnGuest.setTextColor(theme.getPrimaryColors()[0]);
        btnLogin.setTextColor(theme.getTextColor());
        // Starting tab state: in normal mode the account tab is highlighted and register is not;
        // in bind mode it is the reverse.
        setButtonStyle(btnLogged, !this.bindMode);
        setTabButtonStyle(btnRegister, this.bindMode);
        // Prefills the account field only when the presenter has a non-empty last email.
        if (this.presenter != null && !TextUtils.isEmpty(this.presenter.getLastUserEmail())) {
            accountEt.setText(this.presenter.getLastUserEmail());
        }
        btnForgetPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginDialog.this.selectView(LoginDialog.this.forgetPwdView);
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching to register highlights the register tab, dims the account tab and
                // swaps the body page.
                LoginDialog.this.setTabButtonStyle(btnRegister, true);
                LoginDialog.this.setButtonStyle(btnLogged, false);
                LoginDialog.this.selectView(LoginDialog.this.registerView);
            }
        });
        btnLogged.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In bind mode the account tab does nothing, which keeps the user on the register
                // page.
                if (!LoginDialog.this.bindMode) {
                    LoginDialog.this.setTabButtonStyle(btnRegister, false);
                    LoginDialog.this.setButtonStyle(btnLogged, true);
                    LoginDialog.this.selectView(LoginDialog.this.loginView);
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unchecked privacy stops the login with a toast before any input is read.
                if (!LoginDialog.this.privacyChecked) {
                    ViewLocator.showToast(v.getContext(), DialogThemes.getResId(v.getContext(), "quatetia_privacy_not_checked"));
                    return;
                }
                String account = accountEt.getText().toString().trim();
                String psw = passwordEt.getText().toString().trim();
                // Both values are trimmed first; the password is checked only after the account
                // passes, and the presenter is called only when both pass.
                if (ViewLocator.checkInput(v.getContext(), account) && ViewLocator.checkPassword(v.getContext(), psw)) {
                    LoginDialog.this.presenter.onNormalLogin(account, psw);
                }
            }
        });
        View googleGameBtn = ViewLocator.findView(this.loginView, "google_game_btn");
        TextView googleBtnTv = (TextView) ViewLocator.findView(this.loginView, "google_btn_text");
        // When a name is stored the label becomes, for example, "Continue as Player1" for a stored
        // "Player1"; otherwise the layout's text stays.
        if (SdkPreferences.getString("google_btn_text") != null) {
            googleBtnTv.setText(String.format("Continue as %s", SdkPreferences.getString("google_btn_text")));
        }
        googleGameBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginDialog.this.presenter.loginGoogleGame();
            }
        });
        googleGameBtn.setVisibility(this.presenter.isGoogleLoginAvailable() ? View.VISIBLE : View.GONE);
        btnGuest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!LoginDialog.this.privacyChecked) {
                    ViewLocator.showToast(v.getContext(), DialogThemes.getResId(v.getContext(), "quatetia_privacy_not_checked"));
                    return;
                }
                LoginDialog.this.presenter.onGuestLogin();
            }
        });
        View fbBtn = ViewLocator.findView(this.loginView, "facebook_btn");
        View ggBtn = ViewLocator.findView(this.loginView, "google_btn");
        View naverBtn = ViewLocator.findView(this.loginView, "naver_btn");
        View huaweiBtn = ViewLocator.findView(this.loginView, "huawei_btn");
        // Each third-party button shows according to its presenter flag; guest is the inverse,
        // shown unless isGuestLoginHidden is true.
        if (this.presenter != null) {
            fbBtn.setVisibility(this.presenter.isFacebookLoginAvailable() ? View.VISIBLE : View.GONE);
            ggBtn.setVisibility(this.presenter.isGoogleIdAvailable() ? View.VISIBLE : View.GONE);
            naverBtn.setVisibility(this.presenter.isNaverAvailable() ? View.VISIBLE : View.GONE);
            huaweiBtn.setVisibility(this.presenter.isHuaweiLoginAvailable() ? View.VISIBLE : View.GONE);
            btnGuest.setVisibility(!this.presenter.isGuestLoginHidden() ? View.VISIBLE : View.GONE);
        }
        fbBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginDialog.this.presenter.onFacebookLogin();
            }
        });
        ggBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginDialog.this.presenter.onGoogleLogin();
            }
        });
        naverBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginDialog.this.presenter.onNaverLogin();
            }
        });
        huaweiBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginDialog.this.presenter.onHuaweiLogin();
            }
        });
    }

    public final void initLastLoginView() {
        // Only the confirm button is registered for nothing in buttonsByTag, so Enter on this page
        // has no target.
        Button btnLogin = (Button) ViewLocator.findView(this.lastLoginView, "confirm_btn");
        Button btnLogout = (Button) ViewLocator.findView(this.lastLoginView, "back_btn");
        btnLogout.setVisibility(View.VISIBLE);
        String lastAccount = this.presenter.getLastLoginText(this.lastLoginView.getContext());
        // The label is the localized prefix, a space, then the presenter's last login text, joined
        // by the "%s %s" format.
        btnLogin.setText(String.format("%s %s", this.lastLoginView.getContext().getString(DialogThemes.getResId(this.lastLoginView.getContext(), "quatetia_last_login_btn_text")), lastAccount));
        btnLogin.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), 20.0f));
        btnLogin.setTextColor(theme.getTextColor());
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the presenter replays the last channel, the click does nothing more;
                // otherwise it only switches to the login page.
                if (LoginDialog.this.presenter.tryLastLogin())
                    return;
                selectView(LoginDialog.this.loginView);
            }
        });
        btnLogout.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors()[0], 20.0f));
        btnLogout.setTextColor(theme.getPrimaryColors()[0]);
        // Its click only switches to the login page; nothing stored is cleared here.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectView(LoginDialog.this.loginView);
            }
        });
    }

    public final void initLoadingView() {
        // Callbacks check this field for null because it stays unset until this runs.
        this.loadingView = ViewLocator.findView(this.rootView, "loading_vp");
    }

    public final void initForgetPwdView() {
        Button btnBack = (Button) ViewLocator.findView(this.forgetPwdView, "back_btn");
        final Button btnLostPwd = (Button) ViewLocator.findView(this.forgetPwdView, "confirm_btn");
        TextView tips = (TextView) ViewLocator.findView(this.forgetPwdView, "email_tips_tv");
        final EditText emailEt = (EditText) ViewLocator.findView(this.forgetPwdView, "account_edit");
        tips.setTextColor(theme.getTitleTextColor());
        // Lets Enter on the forgotten password page (tag 124) press the confirm button.
        this.buttonsByTag.put(this.forgetPwdView.getTag(), btnLostPwd);
        btnBack.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors()[0], 20.0f));
        btnLostPwd.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), 20.0f));
        btnBack.setTextColor(theme.getPrimaryColors()[0]);
        btnLostPwd.setTextColor(theme.getTextColor());
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginDialog.this.selectView(LoginDialog.this.loginView);
            }
        });
        btnLostPwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String email = emailEt.getText().toString().trim();
                if (!ViewLocator.checkInput(v.getContext(), email)) {
                    return;
                }
                // Refuse a new request for the same address within an hour of the last one
                float time = SdkPreferences.getLong(email, 0L);
                // The stored value is a millisecond timestamp and 0 means none. Example: a request
                // recorded 30 minutes ago gives 1,800,000 ms, below 3,600,000, so the tip toast
                // shows and nothing is sent.
                if (time > 0.0f && System.currentTimeMillis() - time < 3600000.0f) {
                    Toast.makeText(emailEt.getContext(), DialogThemes.getResId(emailEt.getContext(), "quatetia_forget_pw_tips"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The timestamp is not written here; it is recorded only when the presenter calls
                // onPasswordResetRequested.
                LoginDialog.this.presenter.forgetPassword(email);
            }
        });
    }

    public final void initRegisterView() {
        Button btnRegister = (Button) ViewLocator.findView(this.registerView, "confirm_btn");
        final EditText accountEt = (EditText) ViewLocator.findView(this.registerView, "account_edit");
        final EditText passwordEt = (EditText) ViewLocator.findView(this.registerView, "passwd_edit");
        final EditText passwordEt2 = (EditText) ViewLocator.findView(this.registerView, "passwd_edit2");
        View privacyContainer = ViewLocator.findView(this.registerView, "privacy_container");
        CheckBox cbox = (CheckBox) ViewLocator.findView(this.registerView, "checkbox");
        TextView privacyTv = (TextView) ViewLocator.findView(this.registerView, "privacy_title");
        // Starts checked to agree with the registerPrivacyChecked default of true.
        cbox.setChecked(true);
        cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginDialog.this.registerPrivacyChecked = isChecked;
            }
        });
        privacyContainer.setVisibility(ViewLocator.applyTheme(privacyTv, theme) ? View.VISIBLE : View.GONE);
        passwordEt.setTypeface(Typeface.DEFAULT);
        passwordEt2.setTypeface(Typeface.DEFAULT);
        // Lets Enter on the register page (tag 125) press its confirm button.
        this.buttonsByTag.put(this.registerView.getTag(), btnRegister);
        btnRegister.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), 20.0f));
        btnRegister.setTextColor(theme.getTextColor());
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!LoginDialog.this.registerPrivacyChecked) {
                    ViewLocator.showToast(v.getContext(), DialogThemes.getResId(v.getContext(), "quatetia_privacy_not_checked"));
                    return;
                }
                String account = accountEt.getText().toString().trim();
                String psw = passwordEt.getText().toString().trim();
                String psw2 = passwordEt2.getText().toString().trim();
                // All three inputs must pass first, and only then are the passwords compared.
                // Example: "abc123" and "abc124", if both pass checkPassword, differ, so the
                // mismatch toast shows and nothing is sent.
                if (ViewLocator.checkInput(v.getContext(), account) && ViewLocator.checkPassword(v.getContext(), psw) && ViewLocator.checkPassword(v.getContext(), psw2)) {
                    if (!psw.equals(psw2)) {
                        ViewLocator.showToast(v.getContext(), DialogThemes.getResId(v.getContext(), "quatetia_passwd_different_error"));
                    } else {
                        // bindMode is passed through so the presenter can tell binding from a
                        // fresh registration.
                        LoginDialog.this.presenter.onRegisterLogin(LoginDialog.this.bindMode, account, psw);
                    }
                }
            }
        });
    }

    public final void selectView(View view) {
        // Login and register are the two tab pages and show the tab strip; any other page hides
        // it. Both branches clear the body and add the single given view, so child 0 is always the
        // current page.
        if (view == this.loginView || view == this.registerView) {
            this.tabView.setVisibility(View.VISIBLE);
            ViewLocator.clearChildren(this.bodyContainer);
            ViewLocator.addChild(this.bodyContainer, view);
            return;
        }
        this.tabView.setVisibility(View.GONE);
        ViewLocator.clearChildren(this.bodyContainer);
        ViewLocator.addChild(this.bodyContainer, view);
    }

    /**
     * Styles the account tab: when highlighted, theme text on a fill built from a one-element
     * colour array; otherwise first-primary text on the single-int background form also used by
     * the guest and back buttons.
     */
    public final void setButtonStyle(Button button, boolean enabled) {
        if (enabled) {
            button.setTextColor(theme.getTextColor());
            button.setBackground(DrawableFactory.createBackground(new int[]{theme.getPrimaryColors()[0]}, ViewLocator.edgeRadii(20, 0)));
            return;
        }
        button.setTextColor(theme.getPrimaryColors()[0]);
        button.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors()[0], ViewLocator.edgeRadii(20, 0)));
    }

    /**
     * Same styling rules for the register tab, but edgeRadii takes 0 and 20 instead of 20 and 0,
     * so the two tabs get mirrored corners.
     */
    public final void setTabButtonStyle(Button button, boolean enabled) {
        if (enabled) {
            button.setTextColor(theme.getTextColor());
            button.setBackground(DrawableFactory.createBackground(new int[]{theme.getPrimaryColors()[0]}, ViewLocator.edgeRadii(0, 20)));
            return;
        }
        button.setTextColor(theme.getPrimaryColors()[0]);
        button.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors()[0], ViewLocator.edgeRadii(0, 20)));
    }
}
