// Stand-in for ExoPlayer 2.6.1: fetches DRM licences.
package com.google.android.exoplayer2.drm;

/**
 * Declares no request methods here.
 */
public interface MediaDrmCallback {
}
