// Stand-in for ExoPlayer 2.6.1: base of MediaCodec renderers and its decoder initialisation error.
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.BaseRenderer;

public abstract class MediaCodecRenderer extends BaseRenderer {

    public MediaCodecRenderer(int trackType) {
        super(trackType);
    }

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        /** The name of the decoder that failed, or null if none could be found. */
        public final String decoderName;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired,
                                              String decoderName, Throwable cause) {
            // The message format belongs to this stub; ExoPlayer also keeps a diagnosticInfo
            // field.
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
