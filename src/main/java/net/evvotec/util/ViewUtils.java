/*
 * Hands out view ids by delegating to the platform's View.generateViewId.
 */
package net.evvotec.util;

import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * A view id that no other generated id and no resource id uses.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
