// Part of the ExoPlayer 2.6.1 stand-in (not an ExoPlayer class): the common body of the stand-in
// sources. A source has one window of DEFAULT_DURATION_MS and a fixed set of formats that depends
// on its kind: adaptive sources (HLS, DASH, SmoothStreaming) offer a ladder of video formats of
// differing heights and bitrates plus audio; a progressive file offers one of each. Nothing is
// fetched: the data source factories are kept but not read.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.MimeTypes;

public abstract class StandInMediaSource implements MediaSource {
    public static final long DEFAULT_DURATION_MS = 30 * 60 * 1000;

    private static final int[][] VIDEO_LADDER = {
            // height, width, bitrate
            {1080, 1920, 5000000},
            {720, 1280, 2500000},
            {480, 854, 1200000},
            {360, 640, 700000},
    };

    private final Uri uri;
    private final Timeline timeline;
    private final TrackGroupArray trackGroups;

    protected StandInMediaSource(Uri uri, TrackGroupArray trackGroups) {
        this.uri = uri;
        this.timeline = new Timeline(new long[]{DEFAULT_DURATION_MS}, false);
        this.trackGroups = trackGroups;
    }

    public final Uri getUri() {
        return uri;
    }

    @Override
    public final Timeline getTimeline() {
        return timeline;
    }

    @Override
    public final TrackGroupArray getTrackGroups(int windowIndex) {
        return trackGroups;
    }

    /** Video ladder plus one AAC audio track; with a caption placeholder when asked. */
    protected static TrackGroupArray adaptiveTrackGroups(boolean withCaptionPlaceholder) {
        Format[] video = new Format[VIDEO_LADDER.length];
        for (int i = 0; i < video.length; i++) {
            video[i] = Format.createVideoSampleFormat(String.valueOf(i), MimeTypes.VIDEO_H264,
                    VIDEO_LADDER[i][2], VIDEO_LADDER[i][1], VIDEO_LADDER[i][0]);
        }
        TrackGroup audio = new TrackGroup(Format.createAudioSampleFormat("audio", MimeTypes.AUDIO_AAC,
                128000, 2, 48000, "und"));
        if (withCaptionPlaceholder) {
            TrackGroup captions = new TrackGroup(Format.createTextSampleFormat(null,
                    MimeTypes.APPLICATION_CEA608, null));
            return new TrackGroupArray(new TrackGroup(video), audio, captions);
        }
        return new TrackGroupArray(new TrackGroup(video), audio);
    }

    /** One video and one audio track. */
    protected static TrackGroupArray progressiveTrackGroups() {
        return new TrackGroupArray(
                new TrackGroup(Format.createVideoSampleFormat("1", MimeTypes.VIDEO_H264, 2500000, 1280, 720)),
                new TrackGroup(Format.createAudioSampleFormat("2", MimeTypes.AUDIO_AAC, 128000, 2, 44100, null)));
    }
}
