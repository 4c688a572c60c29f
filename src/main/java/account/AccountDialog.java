/*
 * Builds and runs a non-cancelable account dialog. show loads the static theme from the
 * application context, then init inflates a base layout and an info layout, styles them, wires the
 * buttons and the account callbacks, and puts the info view in the body before the Dialog is
 * created. The body holds one child at a time through switchView, and the back button returns to
 * the info view and is hidden while it is shown. Button actions hand off to AccountInfo, and the
 * delete flow reports back through a callback that toggles a loading view and confirms success.
 */
package account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * 账号系统的主要逻辑控制和视图载体
 */

public class AccountDialog {
    /**
     * Created at the end of init and set to null when the switch, bind or close button dismisses
     * it, so later dismiss calls and showDialog skip it.
     */
    public Dialog dialog;
    public Runnable successCallback;
    public AccountInfo accountInfo;
    public View baseView;
    public View infoView;
    public ViewGroup bodyView;
    public View loadingView;
    public View backButton;
    /**
     * Shared by every instance and overwritten by each show call; the styling steps in init
     * dereference it, so it must be set before init runs.
     */
    public static ThemeColors theme;

    public AccountDialog() {

    }

    public static void show(Activity container, Runnable successCallback, AccountInfo accountInfo) {
        Context appContext = container.getApplicationContext();
        // Loaded before init because bindButtons and initBodyViews read theme colors.
        theme = ThemeColors.from(appContext);
        AccountDialog dialog = new AccountDialog();
        dialog.init(container, successCallback, accountInfo);
        dialog.showDialog();
    }

    public final void initLoadingView() {
        // Looked up after the base layout is inflated; the delete callbacks check it for null
        // before showing or hiding it.
        loadingView = ViewLocator.findView(baseView, "loading_vp");
    }

    public void showDialog() {
        // dialog is null before init and after a button has dismissed it, so the call is skipped
        // in those cases.
        if (null != dialog) {
            dialog.show();
        }
    }

    /**
     * 切换 body 中显示的子视图，显示信息视图时隐藏返回按钮
     */
    public final void switchView(View view) {
        if (view == infoView) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        // Clearing first keeps the body at one child, which the back-key handler reads at index 0.
        ViewLocator.clearChildren(bodyView);
        ViewLocator.addChild(bodyView, view);
    }

    public final void init(final Activity container, final Runnable successCallback, AccountInfo accountInfo) {
        this.successCallback = successCallback;
        // Stored first because bindButtons reads accountInfo to choose button visibility and
        // texts.
        bindAccountInfo(accountInfo);
        LayoutInflater inflater = container.getLayoutInflater();
        // 公共容器
        baseView = ViewLocator.inflateLayout(inflater, "quatetia_view_account_base");
        // 默认的子视图
        infoView = ViewLocator.inflateLayout(inflater, "quatetia_view_account_info");

        // initBodyViews must come before switchView, which needs bodyView and backButton;
        // bindButtons needs infoView already inflated.
        initBodyViews();
        bindButtons();
        initLoadingView();
        // 默认视图是信息视图
        switchView(infoView);

        dialog = new Dialog(container, DialogThemes.getStyleId(container, "quatetia_dialog_custom_style"));
        dialog.setCanceledOnTouchOutside(false); // 点击外部不取消dialog
        dialog.setCancelable(false); // 返回键不直接取消dialog
        dialog.setContentView(baseView);
        // The dialog is not cancelable, so this listener handles back: on key down it dismisses
        // when the body has a child and consumes the event, and otherwise returns false so default
        // handling runs.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // body 中有子视图时，返回键关闭对话框
                        if (bodyView.getChildAt(0) != null) {
                            dialog.dismiss();
                            return true;
                        }
                    }
                }

                return false;
            }
        });
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().getDecorView().setSystemUiVisibility(ThemeColors.getSystemUiFlags());
    }

    public final void bindButtons() {
        TextView idTxt = (TextView) ViewLocator.findView(infoView, "current_id_text");
        TextView statusTxt = (TextView) ViewLocator.findView(infoView, "bind_state_text");
        Button switchBtn = (Button) ViewLocator.findView(infoView, "switch_btn");
        Button bindBtn = (Button) ViewLocator.findView(infoView, "bind_btn");
        Button deleteBtn = (Button) ViewLocator.findView(infoView, "delete_btn");
        Button modifyBtn = (Button) ViewLocator.findView(infoView, "modify_btn");

        // The switch button uses only the first primary color, for both background and text; the
        // other three use the whole primary color array with the theme text color.
        switchBtn.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors()[0], 20.0F));
        bindBtn.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), 20.0F));
        deleteBtn.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), 20.0F));
        modifyBtn.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), 20.0F));

        switchBtn.setTextColor(theme.getPrimaryColors()[0]);
        bindBtn.setTextColor(theme.getTextColor());
        deleteBtn.setTextColor(theme.getTextColor());
        modifyBtn.setTextColor(theme.getTextColor());

        // Modify shows only when the account center is enabled; delete is hidden when the account
        // is locked.
        modifyBtn.setVisibility(accountInfo.isAccountCenterEnabled() ? View.VISIBLE : View.GONE);
        deleteBtn.setVisibility(accountInfo.isLocked() ? View.GONE : View.VISIBLE);

        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login request goes to AccountInfo first, then the dialog is dismissed and
                // dropped so showDialog cannot reopen it.
                accountInfo.onLoginRequest();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        idTxt.setText(accountInfo.getAccountId());
        // The status text is a string resource looked up by name: binded_text when an email is
        // bound, not_bind_text otherwise.
        statusTxt.setText(DialogThemes.getString(infoView.getContext(), accountInfo.isEmailBound() ? "binded_text" : "not_bind_text"));
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound state is checked again at click time, so a bound account does nothing
                // here even if the button is visible.
                if (!accountInfo.isEmailBound()) {
                    if (successCallback != null) {
                        // successCallback is posted to the main thread before bind is
                        // called. It runs there after this click.
                        HandlerUtil.post(successCallback);
                    }
                    accountInfo.onConfirm();
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        });
        if (accountInfo.isEmailBound()) {
            bindBtn.setVisibility(View.GONE);
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete and modify leave the dialog open; delete progress and results come back
                // through the callback set in bindAccountInfo.
                accountInfo.openDeleteAccount();
            }
        });
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInfo.openAccountCenter();
            }
        });
    }

    public final void bindAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
        // Each callback posts to baseView so its view change runs on the UI thread, in the order
        // posted, even when AccountInfo calls from another thread.
        accountInfo.setDeleteCallback(new AccountLinkCallback() {
            @Override
            public void onStart() {
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 控件对象不存在时不操作
                        if (null == loadingView) {
                            return;
                        }
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFinish() {
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == loadingView) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(final String msg) {
                baseView.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success, a confirm dialog on the application context shows msg;
                        // confirming tracks an event and dismisses this dialog, and unlike the
                        // buttons this path does not set the field to null.
                        DialogHelper.showConfirm(ApplicationHolder.getApplication(), msg, new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                if (dialog != null) {
                                    EventTracker.getInstance().trackEvent();
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public final void initBodyViews() {
        // out_body is optional; when the layout lacks it, bodyView takes the background instead.
        View outBodyView = ViewLocator.findView(baseView, "out_body");
        bodyView = (ViewGroup) ViewLocator.findView(baseView, "body");
        backButton = ViewLocator.findView(baseView, "back_btn");

        if (outBodyView == null) {
            outBodyView = bodyView;
        }

        outBodyView.setBackground(DrawableFactory.createBackground(new int[]{theme.getBackgroundColor()}, ViewLocator.cornerRadii(0, 20)));
        View fgView = ViewLocator.findView(baseView, "logo_bg");
        // Whether logo_bg exists picks between two layout variants: with it, only that view gets
        // the primary colors; without it, dialog_bg, the back button and the title are styled,
        // with backButton cast to Button.
        if (fgView != null) {
            fgView.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors(), ViewLocator.cornerRadii(20, 0)));
        } else {
            View dialogBg = ViewLocator.findView(baseView, "dialog_bg");
            TextView titleView = (TextView) ViewLocator.findView(baseView, "title");
            dialogBg.setBackground(DrawableFactory.createBackground(new int[]{theme.getBackgroundColor()}, 20.0F));
            backButton.setBackground(DrawableFactory.createBackground(theme.getPrimaryColors()[0], 20.0F));
            ((Button) backButton).setTextColor(theme.getPrimaryColors()[0]);
            titleView.setTextColor(theme.getPrimaryColors()[0]);
        }

        View closeButton = ViewLocator.findView(baseView, "close_btn");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(infoView);
            }
        });
        // Close posts successCallback when one is set, then dismisses and clears dialog, in the
        // same order as the bind button.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (successCallback != null) {
                    HandlerUtil.post(successCallback);
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
