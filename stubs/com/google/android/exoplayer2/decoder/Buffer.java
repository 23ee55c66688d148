// Stand-in for ExoPlayer 2.6.1: flags shared by decoder buffers.
package com.google.android.exoplayer2.decoder;

public abstract class Buffer {
    private int flags;

    public final void addFlag(int flag) {
        flags |= flag;
    }

    public void clear() {
        flags = 0;
    }
}
