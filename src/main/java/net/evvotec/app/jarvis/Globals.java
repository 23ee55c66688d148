/*
 * Lazily loads two typefaces from the app's assets and caches them in static fields shared by all
 * callers. Each getter first triggers loading, then returns the cached font.
 */
package net.evvotec.app.jarvis;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public final class Globals {
    public static final boolean ENABLE_FORCE_FIREBASE_MEMBER_UID = true;

    private static final String TAG = "JarvisTVGuide";
    public static String URL_JARVIS_SERVER = "";

    private static Typeface FONT_MAIN_REGULAR;
    private static Typeface FONT_MAIN_BOLD;

    /**
     * Each font loads only while its field is still null, so later calls reuse the cached
     * Typeface. A null context returns early and leaves the fields as they were, so getters return
     * null if no earlier call loaded them.
     */
    private static void initializeFont(Context context) {
        if(context == null) {
            Log.w(TAG, "Globals.initializeFont: NULL Context!!");
            return;
        }

        if(FONT_MAIN_REGULAR == null) {
            FONT_MAIN_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/DBHeavent-Light.ttf");
        }
        if(FONT_MAIN_BOLD == null) {
            FONT_MAIN_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/DBHeavent-Bold.ttf");
        }
    }

    public static Typeface getFONT_MAIN_REGULAR(Context context) {
        initializeFont(context);
        return FONT_MAIN_REGULAR;
    }

    public static Typeface getFONT_MAIN_BOLD(Context context) {
        initializeFont(context);
        return FONT_MAIN_BOLD;
    }

    public static Typeface getFontTypeface(Context context, String font_name)
    {
        initializeFont(context);
        // Lowercasing lets "DBHeavent-Bold.TTF" match bold. Any other name falls back to regular,
        // and a null font_name throws a NullPointerException here.
        switch (font_name.toLowerCase()) {
            case "dbheavent-light.ttf": return FONT_MAIN_REGULAR;
            case "dbheavent-bold.ttf": return FONT_MAIN_BOLD;
            default: return FONT_MAIN_REGULAR;
        }
    }

}
