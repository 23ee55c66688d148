/*
 * Gives calendars in the zone held by BaseUtils.xmlTimeZone, and checks whether an instant falls
 * inside a programme's start and stop.
 */
package net.evvotec.app.jarvis.utils;

import net.evvotec.lib.media.util.BaseUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates of the guide, in the app's time zone (the one the server's times are written in).
 */
public class DateUtils {

    /** A fresh calendar at the current time in the app's zone; callers may change it. */
    public static Calendar getAppCalendar() {
        return Calendar.getInstance(BaseUtils.xmlTimeZone);
    }

    /** True when now lies between start and stop, both ends included. */
    public static boolean isWithinRange(Date start, Date stop, Date now) {
        // Both ends are included, so now equal to start or equal to stop returns true.
        return !now.before(start) && !now.after(stop);
    }
}
