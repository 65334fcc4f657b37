package fr.ixvorix.intranet.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Éclaircit une couleur en la rapprochant du blanc : factor 0 la laisse telle quelle, 1 donne
     * du blanc. L'alpha est conservé.
     */
    public static int lighter(int color, float factor) {
        // Truncated toward zero: red 100 with factor 0.5 gives 100 + 155 × 0.5 = 177.5, kept as
        // 177.
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * factor);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * factor);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), red, green, blue);
    }
}
