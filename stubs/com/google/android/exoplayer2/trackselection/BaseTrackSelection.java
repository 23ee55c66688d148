// Stand-in for ExoPlayer 2.6.1: tracks of one group, ordered by decreasing bitrate.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Arrays;
import java.util.Comparator;

/**
 * There is no blacklisting here, unlike ExoPlayer's base class, which can exclude a track for a
 * given time.
 */
public abstract class BaseTrackSelection implements TrackSelection {
    protected final TrackGroup group;
    protected final int length;
    protected final int[] tracks;
    private final Format[] formats;

    public BaseTrackSelection(TrackGroup group, int... tracks) {
        // Throws IllegalArgumentException here, whereas ExoPlayer asserts the same condition with
        // an IllegalStateException.
        if (tracks.length == 0) throw new IllegalArgumentException("no tracks");
        this.group = group;
        this.length = tracks.length;
        Format[] sorted = new Format[length];
        for (int i = 0; i < length; i++) {
            sorted[i] = group.getFormat(tracks[i]);
        }
        Arrays.sort(sorted, new Comparator<Format>() {
            @Override
            public int compare(Format a, Format b) {
                return b.bitrate - a.bitrate;
            }
        });
        this.formats = sorted;
        this.tracks = new int[length];
        for (int i = 0; i < length; i++) {
            this.tracks[i] = group.indexOf(sorted[i]);
        }
    }

    @Override
    public final TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public final int length() {
        return length;
    }

    @Override
    public final Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public final int getIndexInTrackGroup(int index) {
        return tracks[index];
    }

    @Override
    public final Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }

    @Override
    public final int getSelectedIndexInTrackGroup() {
        return tracks[getSelectedIndex()];
    }
}
