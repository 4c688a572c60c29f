/*
 * Saves a successful login reply into EventTracker, either at once or when the view runs it after
 * onLoginReady.
 */
package com.quatetia.ui;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;

import account.EventTracker;

import org.json.JSONObject;

public class SaveUserRunnable implements Runnable
{
          public final LoginResponseListener owner;
          public final HttpRequest request;
          public final JSONObject object;
          public final SdkUser user;

          public SaveUserRunnable(LoginResponseListener owner, HttpRequest request, JSONObject object, SdkUser user)
          {
                    this.owner = owner;
                    this.request = request;
                    this.object = object;
                    this.user = user;
          }

          @Override
          public void run()
          {
                    // An upgrade reply updates the stored user from the raw data and saves it,
                    // skipping the register or login step.
                    if (request.getAction().equals("upgrade"))
                    {
                              EventTracker.getInstance().updateUser(object);
                              EventTracker.getInstance().saveUser(object);
                    }
                    else
                    {
                              // Otherwise the user's register flag picks the event: 1 records a
                              // registration and any other value a login. The raw data is saved in
                              // both cases.
                              if (user.getIsRegister() == 1)
                              {
                                        EventTracker.getInstance().registerUser(user);
                              }
                              else
                              {
                                        EventTracker.getInstance().loginUser(user);
                              }
                              EventTracker.getInstance().saveUser(object);
                    }
          }
}
