// Stand-in for ExoPlayer 2.6.1: a media format (only the fields this project reads).
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float pixelWidthHeightRatio;
    public final int channelCount;
    public final int sampleRate;
    public final String language;

    private Format(String id, String sampleMimeType, int bitrate, int width, int height,
                   int channelCount, int sampleRate, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        // This ratio is always 1 here, whereas ExoPlayer's Format takes the stream's ratio and
        // falls back to 1 only when none is given.
        this.pixelWidthHeightRatio = 1f;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
    }

    public static Format createVideoSampleFormat(String id, String sampleMimeType, int bitrate,
                                                 int width, int height) {
        return new Format(id, sampleMimeType, bitrate, width, height, NO_VALUE, NO_VALUE, null);
    }

    public static Format createAudioSampleFormat(String id, String sampleMimeType, int bitrate,
                                                 int channelCount, int sampleRate, String language) {
        return new Format(id, sampleMimeType, bitrate, NO_VALUE, NO_VALUE, channelCount, sampleRate, language);
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String language) {
        return new Format(id, sampleMimeType, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, language);
    }

    @Override
    public String toString() {
        // ExoPlayer's toString also lists the container type and frame rate, in a different
        // layout.
        return "Format(" + id + ", " + sampleMimeType + ", " + bitrate + ", " + width + "x" + height
                + ", " + channelCount + "ch, " + sampleRate + "Hz, " + language + ")";
    }
}
