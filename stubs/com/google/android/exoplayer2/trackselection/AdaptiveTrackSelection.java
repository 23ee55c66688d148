// Stand-in for ExoPlayer 2.6.1: picks the best track whose bitrate fits the measured bandwidth.
// The choice is made when the selection is created (the stand-in player loads no media to
// measure more as it plays).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class AdaptiveTrackSelection extends BaseTrackSelection {
    public static final int DEFAULT_MAX_INITIAL_BITRATE = 800000;
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

    public static class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            AdaptiveTrackSelection selection = new AdaptiveTrackSelection(group, tracks, bandwidthMeter);
            selection.updateSelectedTrack();
            return selection;
        }
    }

    private final BandwidthMeter bandwidthMeter;
    private int selectedIndex;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter) {
        super(group, tracks);
        this.bandwidthMeter = bandwidthMeter;
    }

    /** Re-evaluates the choice against the current bandwidth estimate. */
    public void updateSelectedTrack() {
        long estimate = bandwidthMeter == null ? BandwidthMeter.NO_ESTIMATE : bandwidthMeter.getBitrateEstimate();
        long effectiveBitrate = estimate == BandwidthMeter.NO_ESTIMATE
                ? DEFAULT_MAX_INITIAL_BITRATE : (long) (estimate * DEFAULT_BANDWIDTH_FRACTION);
        int lowestSelectable = -1;
        for (int i = 0; i < length; i++) {
            Format format = getFormat(i);
            if (!canSelectFormat(format, format.bitrate, 1f, effectiveBitrate)) {
                continue;
            }
            if (format.bitrate == Format.NO_VALUE || format.bitrate <= effectiveBitrate) {
                selectedIndex = i;
                return;
            }
            lowestSelectable = i;
        }
        // Nothing fits the bandwidth: the lowest selectable track, else the lowest of all.
        selectedIndex = lowestSelectable != -1 ? lowestSelectable : length - 1;
    }

    /** Whether a track may be chosen; subclasses narrow the choice. */
    protected boolean canSelectFormat(Format format, int trackBitrate, float playbackSpeed,
                                      long effectiveBitrate) {
        return true;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }
}
