// Stand-in for the Cast SDK's device (com.google.android.gms.cast.CastDevice).
package com.google.android.gms.cast;

public class CastDevice {
    private final String mDeviceId;

    /**
     * The Cast SDK's CastDevice has no public constructor; devices come from the media router.
     */
    public CastDevice(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
