// Stand-in for ExoPlayer 2.6.1: plays several sources one after another, one window each.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.util.ArrayList;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public Timeline getTimeline() {
        List<Long> durations = new ArrayList<>();
        for (MediaSource source : mediaSources) {
            Timeline timeline = source.getTimeline();
            for (int i = 0; i < timeline.getWindowCount(); i++) {
                durations.add(timeline.getWindowDurationMs(i));
            }
        }
        long[] windows = new long[durations.size()];
        for (int i = 0; i < windows.length; i++) {
            windows[i] = durations.get(i);
        }
        // The joined timeline is always marked not dynamic here, even when a child's windows are
        // dynamic.
        return new Timeline(windows, false);
    }

    @Override
    public TrackGroupArray getTrackGroups(int windowIndex) {
        for (MediaSource source : mediaSources) {
            int count = source.getTimeline().getWindowCount();
            if (windowIndex < count) {
                return source.getTrackGroups(windowIndex);
            }
            windowIndex -= count;
        }
        throw new IndexOutOfBoundsException();
    }
}
