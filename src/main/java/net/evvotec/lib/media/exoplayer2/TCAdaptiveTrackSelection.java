/*
 * Adds a frame-size rule to ExoPlayer's adaptive video selection on top of its bandwidth rules.
 * The factory settles the limit once, and every selection it creates checks each format through
 * canSelectFormat.
 */
package net.evvotec.lib.media.exoplayer2;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * Adaptive selection that never picks a video track larger than the size limit. The limit is
 * compared with the smaller side of the video, so portrait and landscape compare alike (a 540
 * limit allows 960x540 but not 1280x720). A limit of 0 means none, except that the software
 * decoder is kept at 540 or below.
 */
public class TCAdaptiveTrackSelection extends AdaptiveTrackSelection {
    /** The largest video side the software decoder is given when no limit is set. */
    public static final long SOFTWARE_DECODER_SIZE_LIMIT = 540;

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;
        private final long videoSizeLimit;

        public Factory(BandwidthMeter bandwidthMeter, boolean forceSoftwareDecoder, long videoSizeLimit) {
            this.bandwidthMeter = bandwidthMeter;
            // Examples: limit 0 with forced software becomes 540; limit 720 with forced software
            // stays 720; a negative limit without forced software stays as is and later counts as
            // no limit.
            this.videoSizeLimit = (videoSizeLimit <= 0 && forceSoftwareDecoder)
                    ? SOFTWARE_DECODER_SIZE_LIMIT : videoSizeLimit;
        }

        @Override
        public TCAdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            TCAdaptiveTrackSelection selection = new TCAdaptiveTrackSelection(group, tracks,
                    bandwidthMeter, videoSizeLimit);
            // Picks the starting track after construction has finished, so the choice sees
            // mVideoSizeLimit. During the superclass constructor the field still holds its default
            // 0, so any choice made there would ignore the limit.
            selection.updateSelectedTrack();
            return selection;
        }
    }

    private final long mVideoSizeLimit;

    public TCAdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter,
                                    long videoSizeLimit) {
        super(group, tracks, bandwidthMeter);
        mVideoSizeLimit = videoSizeLimit;
    }

    @Override
    protected boolean canSelectFormat(Format format, int trackBitrate, float playbackSpeed,
                                      long effectiveBitrate) {
        // The bandwidth rule of the base class is applied first; a format it rejects is never
        // reconsidered.
        if (!super.canSelectFormat(format, trackBitrate, playbackSpeed, effectiveBitrate)) {
            return false;
        }
        // Formats without a known width or height always pass the size test, as does every format
        // when the limit is 0 or negative.
        if (mVideoSizeLimit <= 0 || format.width == Format.NO_VALUE || format.height == Format.NO_VALUE) {
            return true;
        }
        // Examples with a 540 limit: 854x480 passes (smaller side 480), and portrait 720x1280
        // fails (smaller side 720).
        return Math.min(format.width, format.height) <= mVideoSizeLimit;
    }
}
