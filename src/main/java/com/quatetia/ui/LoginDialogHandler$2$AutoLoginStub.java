package com.quatetia.ui;

/**
 * Holds only the presenter reference and defines no behaviour of its own.
 */
public class LoginDialogHandler$2$AutoLoginStub
{
          public final LoginDialogHandler$2$Presenter owner;

          public LoginDialogHandler$2$AutoLoginStub(LoginDialogHandler$2$Presenter owner)
          {
                    this.owner = owner;
          }
}
