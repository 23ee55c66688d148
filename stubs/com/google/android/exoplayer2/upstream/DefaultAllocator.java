// Stand-in for ExoPlayer 2.6.1: the buffer memory of a player, with a target size. The stand-in
// player buffers no media, so nothing is ever allocated.
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator implements Allocator {
    private final int individualAllocationSize;
    private int allocatedCount;
    private int targetBufferSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    public synchronized void setTargetBufferSize(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        // allocatedCount never changes here, so this is always 0; ExoPlayer's allocator counts its
        // allocations.
        return allocatedCount * individualAllocationSize;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
