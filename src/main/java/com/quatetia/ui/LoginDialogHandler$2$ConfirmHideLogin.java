package com.quatetia.ui;

import account.ApplicationHolder;
import account.LoginDialog;
import account.OnConfirmListener;

/**
 * Negative confirm action: reopens the login dialog for the same presenter, passing false.
 */
public class LoginDialogHandler$2$ConfirmHideLogin implements OnConfirmListener
{
          public final LoginDialogHandler$2$Presenter owner;

          public LoginDialogHandler$2$ConfirmHideLogin(LoginDialogHandler$2$Presenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void onConfirm()
          {
                    LoginDialog.showLogin(ApplicationHolder.getActivity(), owner.presenter, false);
          }

}
