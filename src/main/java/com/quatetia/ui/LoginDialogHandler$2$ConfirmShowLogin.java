package com.quatetia.ui;

import account.ApplicationHolder;
import account.LoginDialog;
import account.OnConfirmListener;

/**
 * Positive confirm action: reopens the login dialog for the same presenter, passing true.
 */
public class LoginDialogHandler$2$ConfirmShowLogin implements OnConfirmListener
{
          public final LoginDialogHandler$2$Presenter owner;

          public LoginDialogHandler$2$ConfirmShowLogin(LoginDialogHandler$2$Presenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void onConfirm()
          {
                    LoginDialog.showLogin(ApplicationHolder.getActivity(), owner.presenter, true);
          }

}
