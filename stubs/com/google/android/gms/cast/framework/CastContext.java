// Stand-in for the Cast framework's context (com.google.android.gms.cast.framework.CastContext):
// a cast device service, not rebuilt. One shared instance whose session manager finds no device.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sInstance;

    private final SessionManager mSessionManager = new SessionManager();

    private CastContext() {
    }

    /**
     * Unlike the SDK, there is no main-thread check and no OptionsProvider manifest check here.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) sInstance = new CastContext();
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
