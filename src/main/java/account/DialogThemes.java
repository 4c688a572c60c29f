package account;

import android.content.Context;

/** Looks up resources of the SDK by name. */
public class DialogThemes {
    /** Returns the id of the string resource with this name. */
    public static int getResId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** Returns the id of the style resource with this name. */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /** Returns the string resource with this name. */
    public static String getString(Context context, String name) {
        return context.getString(getResId(context, name));
    }
}
