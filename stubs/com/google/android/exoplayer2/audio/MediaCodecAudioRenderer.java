// Stand-in for ExoPlayer 2.6.1: the platform audio renderer. It accepts audio formats, opens an
// audio session id when enabled, and plays nothing.
package com.google.android.exoplayer2.audio;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

public class MediaCodecAudioRenderer extends BaseRenderer {
    private static int lastAudioSessionId = 0;

    private final Handler eventHandler;
    private final AudioRendererEventListener eventListener;

    public MediaCodecAudioRenderer(Handler eventHandler, AudioRendererEventListener eventListener) {
        super(C.TRACK_TYPE_AUDIO);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public int supportsFormat(Format format) {
        return MimeTypes.isAudio(format.sampleMimeType)
                ? FORMAT_HANDLED | ADAPTIVE_NOT_SEAMLESS : FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    protected void onEnabled(final Format format) {
        final int audioSessionId;
        synchronized (MediaCodecAudioRenderer.class) {
            // Session ids here come from a process-wide counter starting at 1, while ExoPlayer
            // reports the id that the platform audio track assigns.
            audioSessionId = ++lastAudioSessionId;
        }
        final long now = SystemClock.elapsedRealtime();
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onAudioSessionId(audioSessionId);
                    // The decoder name and zero setup time are made up here, because no codec is
                    // ever opened.
                    eventListener.onAudioDecoderInitialized("MediaCodec:" + format.sampleMimeType, now, 0);
                    eventListener.onAudioInputFormatChanged(format);
                }
            });
        }
    }

    @Override
    protected void onDisabled() {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onAudioDisabled();
                }
            });
        }
    }
}
