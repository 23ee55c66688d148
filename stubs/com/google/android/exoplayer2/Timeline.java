// Stand-in for ExoPlayer 2.6.1: a timeline of windows, each with a duration in milliseconds.
package com.google.android.exoplayer2;

public class Timeline {
    public static final Timeline EMPTY = new Timeline(new long[0], false);

    public static final class Window {
        public long durationUs = C.TIME_UNSET;
        public boolean isSeekable;
        public boolean isDynamic;

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }

    private final long[] windowDurationsMs;
    private final boolean dynamic;

    public Timeline(long[] windowDurationsMs, boolean dynamic) {
        this.windowDurationsMs = windowDurationsMs;
        this.dynamic = dynamic;
    }

    public int getWindowCount() {
        return windowDurationsMs.length;
    }

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public final Window getWindow(int windowIndex, Window window) {
        window.durationUs = windowDurationsMs[windowIndex] * 1000;
        // Every window is reported seekable in this stub, whereas ExoPlayer's Timeline takes this
        // from each subclass's window data.
        window.isSeekable = true;
        window.isDynamic = dynamic;
        return window;
    }

    /** Milliseconds of one window; the stand-in player reads it. */
    public long getWindowDurationMs(int windowIndex) {
        return windowDurationsMs[windowIndex];
    }
}
