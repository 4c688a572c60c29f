/*
 * Shows a non-cancelable floating dialog that displays a loading body while the presenter performs
 * a token login, then swaps in a logged-in body or hands off to a login dialog on error. show sets
 * the shared theme, inflates three layouts and builds the dialog, then calls showLoading, which
 * shows the dialog and starts the login. The presenter reports back through the callback
 * registered in setPresenter, and those callbacks post their view changes through loadingView. The
 * callback stored by onLoginReady runs when the bind or account button is tapped, or when the
 * logged-in body slides away.
 */
package account;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FloatLoginView {
    /**
     * Static and set by show before inflation; bindViews and applyBackground read it, so
     * inflateViews relies on show having assigned it first.
     */
    public static ThemeColors themeColors;

    public LoginPresenter presenter;
    public View floatView;
    public View loggedInView;
    public View loadingView;
    public TextView bindButton, accountButton, switchButton;
    public ViewGroup bodyView;
    /**
     * Stored by onLoginReady and may stay null if the presenter never calls it, so every use
     * checks for null first.
     */
    public Runnable successCallback;
    /**
     * Set to null after the switch, bind and error hand-offs, so later callbacks and timers that
     * check it do nothing once the flow has moved on.
     */
    public Dialog dialog;

    /**
     * The order matters: the theme is read first, then inflation registers the presenter callback
     * and builds the dialog, and only then does showLoading start the login.
     */
    public static void show(Activity activity, LoginPresenter presenter) {
        themeColors = ThemeColors.from(activity.getApplicationContext());
        FloatLoginView view = new FloatLoginView();
        view.inflateViews(activity, presenter);
        view.showLoading();
    }

    public final void inflateViews(Activity activity, LoginPresenter presenter) {
        setPresenter(presenter);

        LayoutInflater inflater = activity.getLayoutInflater();
        // floatView is the dialog content; loggedInView and loadingView stay detached until
        // showInBody places one of them inside bodyView.
        floatView = ViewLocator.inflateLayout(inflater, "quatetia_view_float_base");
        loggedInView = ViewLocator.inflateLayout(inflater, "quatetia_view_float_logined2");
        loadingView = ViewLocator.inflateLayout(inflater, "quatetia_view_loading");

        bodyView = (ViewGroup) ViewLocator.findView(floatView, "body");

        // These steps read themeColors and the views inflated above, so they must run after
        // inflation.
        applyBackground();
        bindViews();
        applySystemUiFlags();

        dialog = new Dialog(
                activity,
                DialogThemes.getStyleId(
                        activity,
                        "quatetia_dialog_custom_style"
                )
        );

        // The dialog can't be closed by tapping outside or by back. It closes only through the
        // buttons, the slide-out or onLoginError, which keeps the flow on one of those paths.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(floatView);
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            // The same flags are set on loadingView by applySystemUiFlags, so the decor view and
            // the loading body match.
            dialog.getWindow().getDecorView().setSystemUiVisibility(ThemeColors.getSystemUiFlags());
        }
    }

    public final void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
        presenter.setLoginCallback(new LoginViewCallback() {
            @Override
            public void onAccountSaved(final String accountName, final String defaultName) {
                // Callbacks are ignored unless the dialog is showing. So showLoading must show the
                // dialog before it calls onTokenLogin, or an early callback is dropped.
                if (dialog != null && dialog.isShowing()) {
                    // The update is posted through loadingView so the view changes run on the UI
                    // thread rather than on the presenter's calling thread.
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passing loggedInView also schedules the three-second slide-out.
                            showInBody(loggedInView);
                            if (bindButton != null) {
                                bindButton.setVisibility(TextUtils.isEmpty(accountName) ? View.VISIBLE : View.GONE);
                            }

                            // An empty or null accountName falls back to defaultName, and the bind
                            // button stays visible only in that case.
                            setAccountName(TextUtils.isEmpty(accountName) ? defaultName : accountName);

                            // With a confirm dialog, only the account button is shown. Otherwise
                            // the switch button is shown, plus bind when there is no account name;
                            // for example, accountName "" with no confirm dialog leaves switch and
                            // bind visible and account gone.
                            if (FloatLoginView.this.presenter.hasConfirmDialog()) {
                                switchButton.setVisibility(View.GONE);
                                accountButton.setVisibility(View.VISIBLE);
                                bindButton.setVisibility(View.GONE);
                            } else {
                                switchButton.setVisibility(View.VISIBLE);
                                accountButton.setVisibility(View.GONE);
                                if (bindButton != null) {
                                    bindButton.setVisibility(TextUtils.isEmpty(accountName) ? View.VISIBLE : View.GONE);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onLoginError(String message) {
                if (dialog != null && dialog.isShowing()) {
                    loadingView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Empty last-login text opens the full login dialog with false; any
                            // saved text opens the default login instead.
                            if (TextUtils.isEmpty(FloatLoginView.this.presenter.getLastLoginText(loadingView.getContext().getApplicationContext()))) {
                                LoginDialog.showLogin((Activity) loadingView.getContext(), FloatLoginView.this.presenter, false);
                            } else {
                                LoginDialog.showDefaultLogin((Activity) loadingView.getContext(), FloatLoginView.this.presenter);
                            }
                            // Nulling the dialog after the hand-off makes later callbacks and the
                            // slide-out timer skip their work.
                            dialog = null;
                        }
                    });
                }
            }

            @Override
            public void onLoginStarted() {
                // Unlike the other callbacks this is not posted through loadingView; showInBody
                // posts the body swap itself through HandlerUtil.
                showInBody(loadingView);
            }

            @Override
            public void onLoginReady(Runnable callback) {
                // The callback is only stored here; it runs later, from a button or the end of the
                // slide-out.
                successCallback = callback;
            }

            @Override
            public void onLoginFinished() {

            }

            @Override
            public void onPasswordResetRequested() {

            }
        });
    }

    /**
     * Looks up the logged-in view's children by name and casts them to TextView. The first primary
     * colour tints the account text, and the full primary-colour array fills the button
     * backgrounds with corner radius 30 or 20.
     */
    public final void bindViews() {
        bindButton = (TextView) ViewLocator.findView(loggedInView, "bind_btn");
        switchButton = (TextView) ViewLocator.findView(loggedInView, "switch_btn");
        accountButton = (TextView) ViewLocator.findView(loggedInView, "account_btn");
        ((TextView)ViewLocator.findView(loggedInView, "user_account_tv")).setTextColor(themeColors.getPrimaryColors()[0]);

        switchButton.setBackground(DrawableFactory.createBackground(themeColors.getPrimaryColors(), 30f));
        bindButton.setBackground(DrawableFactory.createBackground(themeColors.getPrimaryColors(), 30f));
        accountButton.setBackground(DrawableFactory.createBackground(themeColors.getPrimaryColors(), 20f));

        TextView userTv = (TextView) ViewLocator.findView(loggedInView, "user_tv");
        TextView welcomeTv = (TextView) ViewLocator.findView(loggedInView, "welcome_tv");

        userTv.setTextColor(themeColors.getTitleTextColor());
        welcomeTv.setTextColor(themeColors.getTitleTextColor());
        switchButton.setTextColor(themeColors.getTextColor());
        bindButton.setTextColor(themeColors.getTextColor());
        accountButton.setTextColor(themeColors.getTextColor());

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Switching opens the login dialog with false and never runs successCallback,
                // unlike bind, which runs it and then passes true.
                LoginDialog.showLogin((Activity) v.getContext(), presenter, false);
                dialog = null;
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (successCallback != null) {
                    successCallback.run();
                }
                LoginDialog.showLogin((Activity) v.getContext(), presenter, true);
                dialog = null;
            }
        });

        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (successCallback != null) {
                    successCallback.run();
                }
                // The account button dismisses the dialog but keeps the reference, and it hands
                // the same callback to bindConfirmDialog after running it here.
                presenter.bindConfirmDialog(successCallback);
            }
        });
    }


    public final void applySystemUiFlags() {
        // Uses the same flags that inflateViews applies to the dialog's decor view.
        loadingView.setSystemUiVisibility(ThemeColors.getSystemUiFlags());
    }

    // Swaps the dialog body to the given view; the logged-in view slides away after three seconds.
    public final void showInBody(final View view) {
        // The timer is queued on the view itself. After 3000 ms it slides only if the dialog is
        // still set and showing, so a button tap that dismissed or nulled it first cancels the
        // effect.
        if (view == loggedInView) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        slideUpAndDismiss();
                    }
                }
            }, 3000L);
        }

        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from clearing or adding is printed and not rethrown, which can
                // leave the body empty or unchanged.
                try {
                    ViewLocator.clearChildren(bodyView);
                    ViewLocator.addChild(bodyView, view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void slideUpAndDismiss() {
        // Moves the whole floating view up 300 pixels over 600 ms before dismissing.
        ObjectAnimator animator = ObjectAnimator.ofFloat(floatView, "translationY", -300f)
                .setDuration(600L);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only null is checked here, not isShowing, so successCallback still runs if the
                // dialog was already dismissed but kept.
                if (dialog != null) {
                    dialog.dismiss();
                    if (successCallback != null) {
                        successCallback.run();
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public final void applyBackground() {
        View loginBg = ViewLocator.findView(floatView, "dialog_bg");
        // A one-colour array fills the gradient with the background colour, with corner radius 30.
        loginBg.setBackground(DrawableFactory.createBackground(new int[]{themeColors.getBackgroundColor()}, 30f));
    }

    public final void setAccountName(String accountName) {
        TextView accountTv = (TextView) ViewLocator.findView(loggedInView, "user_account_tv");
        // The lookup result is checked for null, so a layout without that child is skipped
        // silently.
        if (accountTv != null) {
            accountTv.setText(accountName);
        }
    }

    public final void showLoading() {
        // If the dialog is null, the login still starts, but every presenter callback that needs a
        // showing dialog is ignored.
        if (dialog != null) {
            dialog.show();
        }
        if (presenter != null) {
            presenter.onTokenLogin();
        }
    }
}
