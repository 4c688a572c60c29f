package com.quatetia.ui;

import account.ApplicationHolder;
import account.DialogHelper;
import account.LoginMessages;

/**
 * Shows the LoginMessages text in a dialog on the current activity. forgetPassword posts it for
 * the test id; owner is kept but unused.
 */
public class ShowMessageRunnable implements Runnable
{
          public final LoginDialogPresenter owner;

          public ShowMessageRunnable(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }

          @Override
          public void run()
          {
                    String message = LoginMessages.getMessage();
                    DialogHelper.showMessage(ApplicationHolder.getActivity(), message);
          }

}
