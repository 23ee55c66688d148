// Stand-in for ExoPlayer 2.6.1: loads ads for an AdsMediaSource (the IMA extension, loaded by
// reflection, is not part of this build).
package com.google.android.exoplayer2.source.ads;

/**
 * Declares only release here, whereas the ExoPlayer interface also attaches and detaches a player.
 */
public interface AdsLoader {
    void release();
}
