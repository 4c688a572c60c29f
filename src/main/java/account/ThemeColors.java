package account;

import android.content.Context;
import android.view.View;

/** The fixed colours of the SDK dialogs. */
public class ThemeColors {
    private final int[] primaryColors = {0xFF3D6AF2, 0xFF5B8CFF};

    /** Returns the theme for this context. */
    public static ThemeColors from(Context context) {
        return new ThemeColors();
    }

    /** Returns the immersive full-screen system UI flags. */
    public static int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /** The two colours of the primary gradient. */
    public int[] getPrimaryColors() {
        return primaryColors;
    }

    /** Text colour on primary fills. */
    public int getTextColor() {
        return 0xFFFFFFFF;
    }

    /** Dialog background colour. */
    public int getBackgroundColor() {
        return 0xFFFFFFFF;
    }

    /** Title text colour. */
    public int getTitleTextColor() {
        return 0xFF333333;
    }
}
