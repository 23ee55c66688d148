/*
 * Checks formats against the FFmpeg library and three MIME types. It creates an FFmpegDecoder when
 * enabled and releases it when disabled, and reports both steps to the event listener on the
 * handler's thread.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Software video renderer on the FFmpeg decoder. It takes H.264, MPEG-4 and MPEG-2 video when the
 * FFmpeg libraries are available. Enabling it creates the decoder (RGB565 output); a decoder that
 * fails to start is reported as a renderer error carrying the FFmpegDecoderException, which the
 * player fragment answers by retrying with MediaCodec.
 */
public final class FFmpegVideoRenderer extends BaseRenderer {
    /**
     * Buffer counts given to the decoder for each enable.
     */
    private static final int NUM_INPUT_BUFFERS = 8;
    private static final int NUM_OUTPUT_BUFFERS = 8;
    /** Input size for 1080p when the format gives no size: half of a YUV420 frame. */
    private static final int DEFAULT_MAX_INPUT_SIZE = 1920 * 1088 * 3 / 4;

    private final Handler eventHandler;
    private final VideoRendererEventListener eventListener;
    /**
     * Null while the renderer is disabled, and also after a decoder failed to start.
     */
    private FFmpegDecoder decoder;

    public FFmpegVideoRenderer(Handler eventHandler, VideoRendererEventListener eventListener) {
        super(C.TRACK_TYPE_VIDEO);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public int supportsFormat(Format format) {
        // A missing library or a non-video MIME type gives UNSUPPORTED_TYPE; a video type outside
        // the three codecs gives UNSUPPORTED_SUBTYPE.
        if (!FFmpegLibrary.isAvailable() || !MimeTypes.isVideo(format.sampleMimeType)) {
            return FORMAT_UNSUPPORTED_TYPE;
        }
        if (getCodecType(format.sampleMimeType) == FFmpegDecoder.DECODER_TYPE_UNKNOWN) {
            return FORMAT_UNSUPPORTED_SUBTYPE;
        }
        // Also declares seamless adaptive switching between formats of the same track.
        return FORMAT_HANDLED | ADAPTIVE_SEAMLESS;
    }

    @Override
    protected void onEnabled(final Format format) throws ExoPlaybackException {
        long startMs = SystemClock.elapsedRealtime();
        // Example: 1280x720 gives 1280*720*3/4 = 691,200 bytes. An unknown size, which is zero or
        // negative, falls back to the 1080p default.
        int maxInputSize = (format.width > 0 && format.height > 0)
                ? format.width * format.height * 3 / 4 : DEFAULT_MAX_INPUT_SIZE;
        try {
            // One decoding thread per available processor.
            decoder = new FFmpegDecoder(Runtime.getRuntime().availableProcessors(),
                    getCodecType(format.sampleMimeType), NUM_INPUT_BUFFERS, NUM_OUTPUT_BUFFERS, maxInputSize);
        } catch (FFmpegDecoderException e) {
            // The failure is wrapped as a renderer error carrying this renderer's index, and
            // decoder stays null.
            throw ExoPlaybackException.createForRenderer(e, getIndex());
        }
        // RGB output is chosen right after construction, before any frame is decoded.
        decoder.setOutputMode(FFmpegDecoder.OUTPUT_MODE_RGB);
        // Name and times are captured here on the calling thread and kept in final locals so the
        // posted Runnable can read them.
        final String decoderName = decoder.getName();
        final long initializedMs = SystemClock.elapsedRealtime();
        final long durationMs = initializedMs - startMs;
        // Events are posted, not called directly, so the listener runs on the handler's thread;
        // without both a handler and a listener nothing is reported.
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Decoder start is reported before the format, in the same Runnable, so they
                    // arrive in that order.
                    eventListener.onVideoDecoderInitialized(decoderName, initializedMs, durationMs);
                    eventListener.onVideoInputFormatChanged(format);
                }
            });
        }
    }

    @Override
    protected void onDisabled() {
        // The null check lets disable follow a failed enable without an exception.
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This lets a listener such as EventLogger forget the decoder name.
                    eventListener.onVideoDisabled();
                }
            });
        }
    }

    /**
     * Exact string match on three MIME types; every other type maps to DECODER_TYPE_UNKNOWN.
     */
    private static int getCodecType(String mimeType) {
        if (MimeTypes.VIDEO_H264.equals(mimeType)) {
            return FFmpegDecoder.DECODER_TYPE_H264;
        } else if (MimeTypes.VIDEO_MP4V.equals(mimeType)) {
            return FFmpegDecoder.DECODER_TYPE_MPEG4;
        } else if (MimeTypes.VIDEO_MPEG2.equals(mimeType)) {
            return FFmpegDecoder.DECODER_TYPE_MPEG2;
        }
        return FFmpegDecoder.DECODER_TYPE_UNKNOWN;
    }
}
