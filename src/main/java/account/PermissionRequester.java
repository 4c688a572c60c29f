/*
 * Asks for one runtime permission by attaching a UI-less fragment to the activity held by
 * ApplicationHolder and requesting through that fragment. The system's answer then arrives in the
 * fragment's onRequestPermissionsResult. There the grant or denial is passed to the
 * PermissionCallback. A denial also shows a dialog offering the app's system settings page, and
 * the fragment then removes itself.
 */
package account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.quatetia.sdk.util.permission.PermissionCallback;

/** Requests a runtime permission from the current activity through a headless fragment. */
public class PermissionRequester {
    /**
     * Lets the fragment ignore results of requests it did not make.
     */
    private static final int REQUEST_CODE = 1001;
    private static final String TAG = "quatetia_permission";
    private static final PermissionRequester INSTANCE = new PermissionRequester();

    /** Returns the requester. */
    public static PermissionRequester getInstance(Context context) {
        // The context argument is not used; every caller gets the same instance.
        return INSTANCE;
    }

    /** Asks the current activity for the permission and answers the callback. */
    public void request(String permission, PermissionCallback callback) {
        // The fragment is attached to whatever activity ApplicationHolder holds at this moment.
        Activity activity = ApplicationHolder.getActivity();
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        // commitNow attaches the fragment synchronously; Fragment.requestPermissions on the next
        // line throws IllegalStateException on a fragment that is not yet added.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    /** Headless fragment that receives the permission result. */
    public static class RequestFragment extends Fragment {
        /**
         * Set by request before the fragment is added, and called once the result arrives.
         */
        PermissionCallback callback;

        /**
         * The framework needs a public no-argument constructor to recreate the fragment.
         */
        public RequestFragment() {
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // The host activity, needed for the denial dialog and its settings intent.
            final Activity activity = getActivity();
            // An empty grantResults, which the system delivers when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
                showDeniedDialog(activity);
            }
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

        /**
         * Title, message and button texts are looked up by resource name through DialogThemes; the
         * negative button only closes the dialog.
         */
        private static void showDeniedDialog(final Activity activity) {
            new AlertDialog.Builder(activity)
                    .setTitle(DialogThemes.getResId(activity, "quatetia_permission_alert_title"))
                    .setMessage(DialogThemes.getResId(activity, "quatetia_permission_alert_content"))
                    .setPositiveButton(DialogThemes.getResId(activity, "quatetia_permission_alert_settings"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system app-details page for this package, where
                                    // the user can grant the permission by hand.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + activity.getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                }
                            })
                    .setNegativeButton(DialogThemes.getResId(activity, "quatetia_permission_alert_cancel"), null)
                    .show();
        }
    }
}
