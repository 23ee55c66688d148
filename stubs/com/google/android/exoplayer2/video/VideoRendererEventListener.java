// Stand-in for ExoPlayer 2.6.1: events of a video renderer.
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.Format;

public interface VideoRendererEventListener {
    void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                   long initializationDurationMs);

    void onVideoInputFormatChanged(Format format);

    /**
     * ExoPlayer's version takes DecoderCounters; this one takes nothing.
     */
    void onVideoDisabled();
}
