/*
 * Interface for modules that receive activity lifecycle events from ApplicationHolder.
 */
package account;

import android.content.Context;

public interface ActivityCallbacks {
    void onCreate(Context context);

    void onStart(Context context);

    void onStop(Context context);

    void onDestroy(Context context);
}
