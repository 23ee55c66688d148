// Stand-in for the Cast framework's UI controller (com.google.android.gms.cast.framework.media.uicontroller.UIMediaController):
// it binds views to a remote player; with no cast device there is nothing to bind.
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;

public class UIMediaController {
    private final Activity mActivity;

    public UIMediaController(Activity activity) {
        mActivity = activity;
    }

    /**
     * The body is empty, while the SDK's dispose unbinds all views bound to the controller.
     */
    public void dispose() {
    }
}
