/*
 * Holds the Application and tracks the current activity through lifecycle callbacks registered in
 * init. Each event is passed on to SdkInitManager's payment channels and activity callbacks, and
 * resume also reaches AccountManager.onResume. A count of created activities triggers the exit
 * listeners when it returns to zero on a destroy. Callers need init to have run first, or
 * getApplication and getActivity return null.
 */
package account;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Holds the application and the current activity, and hands activity events to the registered
 * modules.
 */
public class ApplicationHolder {
    private static Application application;
    /**
     * The most recently created, started or resumed activity. It is null before any activity event
     * and after the current one is destroyed.
     */
    private static Activity activity;
    /**
     * Counts creations minus destructions seen since init; only activities created after
     * registration are counted.
     */
    private static int created;

    public static void init(Application app) {
        application = app;
        // A second init resets the current activity and the counter.
        activity = null;
        created = 0;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                activity = a;
                created++;
                // Payment channels are initialised with each new activity before the activity
                // callbacks get onCreate.
                for (PaymentChannel channel : SdkInitManager.getInstance().getPaymentChannels()) {
                    channel.init(a);
                }
                for (ActivityCallbacks callbacks : SdkInitManager.getInstance().getActivityCallbacks()) {
                    callbacks.onCreate(a);
                }
            }

            @Override
            public void onActivityStarted(Activity a) {
                activity = a;
                for (ActivityCallbacks callbacks : SdkInitManager.getInstance().getActivityCallbacks()) {
                    callbacks.onStart(a);
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                activity = a;
                for (PaymentChannel channel : SdkInitManager.getInstance().getPaymentChannels()) {
                    channel.onResume();
                }
                // Called after the payment channels, on every resume of any activity;
                // AccountManager acts only if an external payment page was opened.
                AccountManager.getInstance().onResume();
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
                for (ActivityCallbacks callbacks : SdkInitManager.getInstance().getActivityCallbacks()) {
                    callbacks.onStop(a);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                for (ActivityCallbacks callbacks : SdkInitManager.getInstance().getActivityCallbacks()) {
                    callbacks.onDestroy(a);
                }
                // Destroying an older activity leaves the current one in place.
                if (a == activity) {
                    activity = null;
                }
                // When the last counted activity is destroyed, each exit listener is called once
                // for that event.
                if (--created == 0) {
                    for (ExitListener listener : SdkInitManager.getInstance().getExitListeners()) {
                        listener.onExit();
                    }
                }
            }
        });
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getActivity() {
        return activity;
    }
}
