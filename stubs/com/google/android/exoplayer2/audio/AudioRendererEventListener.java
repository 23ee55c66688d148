// Stand-in for ExoPlayer 2.6.1: events of an audio renderer.
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.Format;

public interface AudioRendererEventListener {
    void onAudioSessionId(int audioSessionId);

    void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                                   long initializationDurationMs);

    void onAudioInputFormatChanged(Format format);

    /**
     * Takes no decoder counters here, unlike ExoPlayer.
     */
    void onAudioDisabled();
}
