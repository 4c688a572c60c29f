/*
 * Holds only a public final reference to the LoginDialogPresenter it was constructed with.
 */
package com.quatetia.ui;

public class AutoLoginStub
{
          public final LoginDialogPresenter owner;

          public AutoLoginStub(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }
}
