// Stand-in for ExoPlayer 2.6.1: a DRM system.
package com.google.android.exoplayer2.drm;

/**
 * Declares none of ExoPlayer's DRM methods.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {
}
