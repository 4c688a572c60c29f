/*
 * Confirm listener installed by bindConfirmDialog as the confirm dialog's login callback;
 * confirming reopens the login dialog with the owning presenter and the flag false.
 */
package com.quatetia.ui;

import account.ApplicationHolder;
import account.LoginDialog;
import account.OnConfirmListener;

public class SwitchAccountListener implements OnConfirmListener
{
          public final LoginDialogPresenter owner;

          public SwitchAccountListener(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void onConfirm()
          {
                    LoginDialog.showLogin(ApplicationHolder.getActivity(), owner.presenter, false);
          }

}
