/*
 * Maps a java.util.Calendar day-of-week value to an opaque colour int built with Color.rgb, for
 * the date strip.
 */
package net.evvotec.app.jarvis.utils;

import android.content.Context;
import android.graphics.Color;

import java.util.Calendar;

public class ColorUtils {

    /**
     * The colour of a day in the date strip, by Calendar.DAY_OF_WEEK, after the Thai colours of
     * the days (Sunday red, Monday yellow, Tuesday pink, Wednesday green, Thursday orange, Friday
     * blue, Saturday purple).
     */
    public static int epgColorOfDay(Context context, int calDayOfWeek) {
        // The context parameter plays no part in the result; only calDayOfWeek picks the colour.
        switch (calDayOfWeek) {
            case Calendar.SUNDAY: return Color.rgb(229, 57, 53);
            case Calendar.MONDAY: return Color.rgb(253, 216, 53);
            case Calendar.TUESDAY: return Color.rgb(240, 98, 146);
            case Calendar.WEDNESDAY: return Color.rgb(67, 160, 71);
            case Calendar.THURSDAY: return Color.rgb(251, 140, 0);
            case Calendar.FRIDAY: return Color.rgb(30, 136, 229);
            case Calendar.SATURDAY: return Color.rgb(142, 36, 170);
            // Any value outside SUNDAY (1) to SATURDAY (7), such as 0 or 8, falls through to gray.
            default: return Color.GRAY;
        }
    }
}
