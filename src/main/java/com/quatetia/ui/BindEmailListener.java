/*
 * Confirm listener that reopens the login dialog on the current activity with the owning presenter
 * and the flag true; bindConfirmDialog installs it as the confirm dialog's listener.
 */
package com.quatetia.ui;

import account.ApplicationHolder;
import account.LoginDialog;
import account.OnConfirmListener;

public class BindEmailListener implements OnConfirmListener
{
          public final LoginDialogPresenter owner;

          public BindEmailListener(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void onConfirm()
          {
                    LoginDialog.showLogin(ApplicationHolder.getActivity(), owner.presenter, true);
          }

}
