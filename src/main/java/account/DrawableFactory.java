package account;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/** Builds the rounded backgrounds of the SDK views. */
public class DrawableFactory {
    /** A filled background with one corner radius. */
    public static GradientDrawable createBackground(int[] colors, float radius) {
        GradientDrawable drawable = filled(colors);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A filled background with the given 8 corner radii. */
    public static GradientDrawable createBackground(int[] colors, float[] radii) {
        GradientDrawable drawable = filled(colors);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /** A transparent background with a 2px outline and one corner radius. */
    public static GradientDrawable createBackground(int color, float radius) {
        GradientDrawable drawable = outlined(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** A transparent background with a 2px outline and the given 8 corner radii. */
    public static GradientDrawable createBackground(int color, float[] radii) {
        GradientDrawable drawable = outlined(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    private static GradientDrawable filled(int[] colors) {
        GradientDrawable drawable = new GradientDrawable();
        if (colors.length == 1) {
            drawable.setColor(colors[0]);
        } else {
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            drawable.setColors(colors);
        }
        return drawable;
    }

    private static GradientDrawable outlined(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(2, color);
        return drawable;
    }
}
