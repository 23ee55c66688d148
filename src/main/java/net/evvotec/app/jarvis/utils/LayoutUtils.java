/*
 * Converts dp to pixels with the system display density, rounding to the nearest pixel.
 */
package net.evvotec.app.jarvis.utils;

import android.content.res.Resources;

public class LayoutUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
