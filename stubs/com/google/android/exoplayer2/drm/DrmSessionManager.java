// Stand-in for ExoPlayer 2.6.1: opens DRM sessions for protected content.
package com.google.android.exoplayer2.drm;

/**
 * Declares no methods here, unlike ExoPlayer.
 */
public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
