package com.quatetia.ui;

/**
 * Holds only the presenter reference and defines no behaviour of its own.
 */
public class LoginDialogHandler$2$PrivacyStub
{
          public final LoginDialogHandler$2$Presenter owner;

          public LoginDialogHandler$2$PrivacyStub(LoginDialogHandler$2$Presenter owner)
          {
                    this.owner = owner;
          }
}
