// Stand-in for ExoPlayer 2.6.1: the platform (MediaCodec) video renderer. It handles video formats
// up to 1920x1088 and reports larger ones as beyond its capabilities; it decodes and draws nothing.
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.util.MimeTypes;

public class MediaCodecVideoRenderer extends MediaCodecRenderer {
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1088;

    private final Handler eventHandler;
    private final VideoRendererEventListener eventListener;

    public MediaCodecVideoRenderer(Context context, Handler eventHandler,
                                   VideoRendererEventListener eventListener) {
        super(C.TRACK_TYPE_VIDEO);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public int supportsFormat(Format format) {
        if (!MimeTypes.isVideo(format.sampleMimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        boolean fits = Math.max(format.width, format.height) <= MAX_WIDTH
                && Math.min(format.width, format.height) <= MAX_HEIGHT;
        // ExoPlayer asks the device's decoder and sets ADAPTIVE_SEAMLESS only when it is adaptive;
        // this stub always sets it.
        return (fits ? FORMAT_HANDLED : FORMAT_EXCEEDS_CAPABILITIES) | ADAPTIVE_SEAMLESS;
    }

    @Override
    protected void onEnabled(final Format format) {
        final String decoderName = "MediaCodec:" + format.sampleMimeType;
        final long now = SystemClock.elapsedRealtime();
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reports an initialization time of 0, as no codec is made; ExoPlayer passes
                    // the real time taken.
                    eventListener.onVideoDecoderInitialized(decoderName, now, 0);
                    eventListener.onVideoInputFormatChanged(format);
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
                    eventListener.onVideoDisabled();
                }
            });
        }
    }
}
