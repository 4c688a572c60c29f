/*
 * Keeps just the LoginDialogPresenter passed to its constructor, in a public final field, nothing
 * more.
 */
package com.quatetia.ui;

public class GoogleGameLoginStub
{
          public final LoginDialogPresenter owner;

          public GoogleGameLoginStub(LoginDialogPresenter owner)
          {
                    this.owner = owner;
          }
}
