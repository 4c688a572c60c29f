package account;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/** View helpers: lookups by resource name, input checks and the agreement line. */
public class ViewLocator {
    /** Finds the view with the id of this name under root; null when absent. */
    public static View findView(View root, String idName) {
        Context context = root.getContext();
        return root.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
    }

    /** Inflates the layout with this name, without a parent. */
    public static View inflateLayout(LayoutInflater inflater, String layoutName) {
        Context context = inflater.getContext();
        return inflater.inflate(context.getResources().getIdentifier(layoutName, "layout", context.getPackageName()), null);
    }

    /** Removes all children of the group. */
    public static void clearChildren(ViewGroup group) {
        group.removeAllViews();
    }

    /** Adds child to parent, detaching it from its old parent first. */
    public static void addChild(ViewGroup parent, View child) {
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        parent.addView(child);
    }

    /** Shows a short toast with the string resource. */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Corner radii with the top corners = top and the bottom corners = bottom. */
    public static float[] cornerRadii(int top, int bottom) {
        return new float[]{top, top, top, top, bottom, bottom, bottom, bottom};
    }

    /** Corner radii with the left corners = left and the right corners = right. */
    public static float[] edgeRadii(int left, int right) {
        return new float[]{left, left, right, right, right, right, left, left};
    }

    /** Checks the email, toasting the error; true when valid. */
    public static boolean checkInput(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            showToast(context, DialogThemes.getResId(context, "quatetia_email_empty_error"));
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showToast(context, DialogThemes.getResId(context, "quatetia_email_format_error"));
            return false;
        }
        return true;
    }

    /** Checks the password, toasting the error; true when 6 to 20 characters. */
    public static boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            showToast(context, DialogThemes.getResId(context, "quatetia_passwd_empty_error"));
            return false;
        }
        if (password.length() < 6 || password.length() > 20) {
            showToast(context, DialogThemes.getResId(context, "quatetia_legal_passwd_length_err"));
            return false;
        }
        return true;
    }

    /** Sets the agreement line with its two links; true when both titles are non-empty. */
    public static boolean applyTheme(TextView privacyTv, ThemeColors theme) {
        Context context = privacyTv.getContext();
        String one = DialogThemes.getString(context, "quatetia_privacy_title_one");
        String two = DialogThemes.getString(context, "quatetia_privacy_title_two");
        String prefix = "I agree to the ";
        String text = prefix + one + " and " + two;
        SpannableString span = new SpannableString(text);
        int color = theme.getPrimaryColors()[0];
        int start = prefix.length();
        link(span, DialogThemes.getString(context, "quatetia_user_protect_url"), color, start, start + one.length());
        start = text.length() - two.length();
        link(span, DialogThemes.getString(context, "quatetia_privacy_protocol_url"), color, start, text.length());
        privacyTv.setText(span);
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        return !TextUtils.isEmpty(one) && !TextUtils.isEmpty(two);
    }

    private static void link(SpannableString span, String url, int color, int start, int end) {
        span.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
