package account;

import android.util.Log;

/**
 * The SDK's log: written to logcat while debug is on.
 */
public class SdkLogger {
    private static boolean debug;

    public static void enableDebug() {
        debug = true;
    }

    public static void log(String message) {
        if (debug) {
            Log.d("QuatetiaSDK", String.valueOf(message));
        }
    }
}
