/*
 * Logs callbacks from the player, renderers, media sources, ads and DRM to logcat under one tag,
 * and stamps most lines with the seconds since this object was built. It also follows the video
 * decoder name: onVideoDecoderInitialized sets it, onVideoDisabled clears it and
 * getCurrentVideoDecoderType reads it, so the type is known only while a video renderer is
 * enabled. onTracksChanged reads the mapping from the selector passed to the constructor, not from
 * the group array the callback supplies. Load start, completion, cancel, discard, format change
 * and ad click or tap callbacks do nothing; only load, ad and DRM errors are logged, with stack
 * traces.
 */
package net.evvotec.lib.media.exoplayer2;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import net.evvotec.lib.media.util.StreamUtils;

/**
 * Logs player, renderer, source, ads and DRM events for debugging, and remembers which video
 * decoder is in use: getCurrentVideoDecoderType tells the software FFmpeg decoder (its name
 * starts with "FFmpeg") from a hardware MediaCodec one.
 */
public class EventLogger implements Player.EventListener, MetadataOutput,
        AudioRendererEventListener, VideoRendererEventListener, MediaSourceEventListener,
        AdsMediaSource.EventListener, DefaultDrmSessionManager.EventListener {

    private static final String TAG = "EventLogger";
    private static final String FFMPEG_DECODER_NAME_PREFIX = "FFmpeg";
    /**
     * One shared formatter for every time string, with exactly two fraction digits and no
     * grouping, so 1234567 ms prints as "1234.57" and not "1,234.57".
     */
    private static final NumberFormat TIME_FORMAT;

    static {
        // Locale.US keeps the decimal separator a dot whatever the device locale is.
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
        TIME_FORMAT.setGroupingUsed(false);
    }

    private final MappingTrackSelector trackSelector;
    /**
     * Zero point for every session time. elapsedRealtime keeps counting in deep sleep and ignores
     * wall-clock changes, so the offsets never jump.
     */
    private final long startTimeMs;
    /**
     * Null until the first video decoder starts, and null again after video is disabled.
     */
    private String currentVideoDecoderName;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    /**
     * Returns StreamUtils.DECODER_TYPE_SW (1) for the FFmpeg decoder, DECODER_TYPE_HW (0) for any
     * other, and DECODER_TYPE_UNKNOWN (-1) while no video decoder is initialized.
     */
    public int getCurrentVideoDecoderType() {
        if (currentVideoDecoderName == null) {
            return StreamUtils.DECODER_TYPE_UNKNOWN;
        }
        // The prefix test is case-sensitive. Any name not starting exactly with "FFmpeg",
        // including a lowercase "ffmpeg", is reported as hardware.
        return currentVideoDecoderName.startsWith(FFMPEG_DECODER_NAME_PREFIX)
                ? StreamUtils.DECODER_TYPE_SW : StreamUtils.DECODER_TYPE_HW;
    }

    // Player.EventListener

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Produces lines such as "state [12.34, true, R]", using the one-letter codes from
        // getStateString.
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", "
                + getStateString(state) + "]");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "repeatMode [" + repeatMode + "]");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d(TAG, "shuffleModeEnabled [" + shuffleModeEnabled + "]");
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Only SEEK gets its own label; every other reason code is printed as PERIOD_TRANSITION.
        Log.d(TAG, "positionDiscontinuity [" + (reason == Player.DISCONTINUITY_REASON_SEEK ? "SEEK" : "PERIOD_TRANSITION") + "]");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "playbackParameters [speed=" + playbackParameters.speed + ", pitch=" + playbackParameters.pitch + "]");
    }

    @Override
    public void onSeekProcessed() {
        Log.d(TAG, "seekProcessed");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // A null timeline logs nothing at all.
        if (timeline == null) {
            return;
        }
        // One Window object is reused for each getWindow call instead of allocating one per
        // window.
        Timeline.Window window = new Timeline.Window();
        Log.d(TAG, "sourceInfo [windowCount=" + timeline.getWindowCount());
        // At most the first three windows are printed, while the header still shows the full
        // count. A window with an unset duration prints "?".
        for (int i = 0; i < Math.min(timeline.getWindowCount(), 3); i++) {
            timeline.getWindow(i, window);
            Log.d(TAG, "  window [" + getTimeString(window.getDurationMs()) + ", "
                    + window.isSeekable + ", " + window.isDynamic + "]");
        }
        Log.d(TAG, "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        // The selector's mapping is used because it holds the groups of each renderer and their
        // format support levels. It is null before the selector has made its first selection, and
        // then only "Tracks []" is logged.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Log.d(TAG, "Tracks []");
            return;
        }
        Log.d(TAG, "Tracks [");
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            // Selections are indexed by renderer; an entry is null when that renderer has nothing
            // selected.
            TrackSelection trackSelection = trackSelections.get(rendererIndex);
            // Renderers without track groups are left out of the dump entirely.
            if (rendererTrackGroups.length == 0) {
                continue;
            }
            Log.d(TAG, "  Renderer:" + rendererIndex + " [");
            for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                Log.d(TAG, "    Group:" + groupIndex + " [");
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    // A track gets [X] only when the selection refers to this exact group object
                    // and its current index is this track. For an adaptive selection, only the
                    // track playing now is marked, not every track it may switch to.
                    boolean selected = trackSelection != null
                            && trackSelection.getTrackGroup() == trackGroup
                            && trackSelection.getSelectedIndexInTrackGroup() == trackIndex;
                    // The support value is printed as the raw integer from the mapped track info.
                    Log.d(TAG, "      " + (selected ? "[X]" : "[ ]") + " Track:" + trackIndex + ", "
                            + trackGroup.getFormat(trackIndex) + ", supported="
                            + mappedTrackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex));
                }
                Log.d(TAG, "    ]");
            }
            Log.d(TAG, "  ]");
        }
        Log.d(TAG, "]");
    }

    // AudioRendererEventListener

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.d(TAG, "audioSessionId [" + audioSessionId + "]");
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                          long initializationDurationMs) {
        Log.d(TAG, "audioDecoderInitialized [" + getSessionTimeString() + ", " + decoderName + "]");
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
        Log.d(TAG, "audioFormatChanged [" + getSessionTimeString() + ", " + format + "]");
    }

    @Override
    public void onAudioDisabled() {
        Log.d(TAG, "audioDisabled [" + getSessionTimeString() + "]");
    }

    // VideoRendererEventListener

    @Override
    public void onVideoDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                                          long initializationDurationMs) {
        // Recorded before logging so that getCurrentVideoDecoderType reflects the decoder that
        // just started.
        currentVideoDecoderName = decoderName;
        Log.d(TAG, "videoDecoderInitialized [" + getSessionTimeString() + ", " + decoderName + "]");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.d(TAG, "videoFormatChanged [" + getSessionTimeString() + ", " + format + "]");
    }

    @Override
    public void onVideoDisabled() {
        // Cleared so the decoder type goes back to unknown until another video decoder starts.
        currentVideoDecoderName = null;
        Log.d(TAG, "videoDisabled [" + getSessionTimeString() + "]");
    }

    // DefaultDrmSessionManager.EventListener

    @Override
    public void onDrmSessionManagerError(Exception e) {
        // DRM failures are logged at error level with the exception, through the same
        // internal-error format as load errors.
        printInternalError("drmSessionManagerError", e);
    }

    @Override
    public void onDrmKeysLoaded() {
        Log.d(TAG, "drmKeysLoaded [" + getSessionTimeString() + "]");
    }

    // MediaSourceEventListener

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                              int trackSelectionReason, Object trackSelectionData,
                              long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        // Do nothing.
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                            int trackSelectionReason, Object trackSelectionData,
                            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                            long loadDurationMs, long bytesLoaded, IOException error,
                            boolean wasCanceled) {
        // Only the error and the session time are logged; the DataSpec, the format and wasCanceled
        // are not printed.
        printInternalError("loadError", error);
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                               int trackSelectionReason, Object trackSelectionData,
                               long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                               long loadDurationMs, long bytesLoaded) {
        // Do nothing.
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                int trackSelectionReason, Object trackSelectionData,
                                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                                long loadDurationMs, long bytesLoaded) {
        // Do nothing.
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
        // Do nothing.
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason,
                                          Object trackSelectionData, long mediaTimeMs) {
        // Do nothing.
    }

    // AdsMediaSource.EventListener

    @Override
    public void onAdLoadError(IOException error) {
        printInternalError("adLoadError", error);
    }

    @Override
    public void onAdClicked() {
        // Do nothing.
    }

    @Override
    public void onAdTapped() {
        // Do nothing.
    }

    // Internal methods

    private void printInternalError(String type, Exception e) {
        // Produces lines such as "internalError [3.50, loadError]", followed by the stack trace.
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", " + type + "]", e);
    }

    private String getSessionTimeString() {
        // Milliseconds since construction, as seconds: 2500 ms becomes "2.50".
        return getTimeString(SystemClock.elapsedRealtime() - startTimeMs);
    }

    private static String getTimeString(long timeMs) {
        // Only C.TIME_UNSET becomes "?"; any other value, negatives included, is divided by 1000
        // and formatted.
        return timeMs == C.TIME_UNSET ? "?" : TIME_FORMAT.format((timeMs) / 1000f);
    }

    private static String getStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_ENDED:
                return "E";
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
