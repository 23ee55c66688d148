// Stand-in for the Cast framework's session (com.google.android.gms.cast.framework.CastSession)
// with one cast device.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final CastDevice mDevice;
    private final RemoteMediaClient mClient;

    CastSession(CastDevice device) {
        mDevice = device;
        // Never null here, unlike the Cast framework's when not connected.
        mClient = new RemoteMediaClient();
    }

    public CastDevice getCastDevice() {
        return mDevice;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return mClient;
    }
}
