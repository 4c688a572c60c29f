package account;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.quatetia.sdk.util.permission.PermissionCallback;

/** Checks runtime permissions and the exact alarm permission. */
public class PermissionHelper {
    /** Whether the permission is granted; a null context uses the application. */
    public static boolean hasPermission(Context context, String permission) {
        Context ctx = context == null ? ApplicationHolder.getApplication() : context;
        return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Answers whether exact alarms may be scheduled, opening the settings page when not. */
    public static void scheduleExtraAlarmPermission(Context context, AlarmManager alarmManager,
                                                    String permission, PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            callback.onPermissionGranted();
            return;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        callback.onPermissionDenied();
    }
}
