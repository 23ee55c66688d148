// Stand-in for ExoPlayer 2.6.1: the default buffering policy.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

public final class DefaultLoadControl implements LoadControl {
    public static final int DEFAULT_MAX_BUFFER_MS = 30000;
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    private final DefaultAllocator allocator;
    private final long maxBufferMs;

    public DefaultLoadControl() {
        this(new DefaultAllocator(true, BUFFER_SEGMENT_SIZE), DEFAULT_MAX_BUFFER_MS);
    }

    /**
     * Only the stub has this constructor; ExoPlayer's constructors also take minimum buffer and
     * buffer-for-playback durations.
     */
    public DefaultLoadControl(DefaultAllocator allocator, long maxBufferMs) {
        this.allocator = allocator;
        this.maxBufferMs = maxBufferMs;
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public long getMaxBufferMs() {
        return maxBufferMs;
    }
}
