// Stand-in for ExoPlayer 2.6.1: the buffer memory of a player.
package com.google.android.exoplayer2.upstream;

/**
 * This stub lacks ExoPlayer's allocate, release and trim.
 */
public interface Allocator {
    int getTotalBytesAllocated();

    int getIndividualAllocationLength();
}
