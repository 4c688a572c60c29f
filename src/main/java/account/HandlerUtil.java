package account;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on the main thread.
     */
    public static void post(Runnable task) {
        MAIN.post(task);
    }
}
