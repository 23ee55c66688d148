// Stand-in for ExoPlayer 2.6.1: the platform DRM system. The stand-in player plays no protected
// content, so every scheme is reported unsupported.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private FrameworkMediaDrm() {}

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // Always throws here, even for schemes the platform supports.
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
}
