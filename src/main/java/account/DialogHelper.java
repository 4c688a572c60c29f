package account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

/** Shows the simple dialogs of the SDK. */
public class DialogHelper {
    /** Shows the agreement HTML with one agree button that calls the listener. */
    public static void show(Activity activity, String html, final OnConfirmListener listener, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(DialogThemes.getResId(activity, "quatetia_btn_agree_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onConfirm();
                            }
                        })
                .setCancelable(cancelable)
                .show();
    }

    /** Opens the url in a browser, then calls the listener. */
    public static void showConfirm(Context context, String url, OnConfirmListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        listener.onConfirm();
    }

    /** Shows a plain message with an OK button. */
    public static void showMessage(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
