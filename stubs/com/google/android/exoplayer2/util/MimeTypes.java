// Stand-in for ExoPlayer 2.6.1: MIME type names and their top-level kinds.
package com.google.android.exoplayer2.util;

public final class MimeTypes {
    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_MP4V = "video/mp4v-es";
    public static final String VIDEO_MPEG2 = "video/mpeg2";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String APPLICATION_CEA608 = "application/cea-608";
    public static final String APPLICATION_ID3 = "application/id3";

    private MimeTypes() {}

    public static boolean isVideo(String mimeType) {
        return "video".equals(getTopLevelType(mimeType));
    }

    public static boolean isAudio(String mimeType) {
        return "audio".equals(getTopLevelType(mimeType));
    }

    /** Text and the subtitle/caption application types. */
    public static boolean isText(String mimeType) {
        return "text".equals(getTopLevelType(mimeType))
                || APPLICATION_CEA608.equals(mimeType) || "application/eia-608".equals(mimeType)
                || "application/cea-708".equals(mimeType) || "application/x-subrip".equals(mimeType)
                || "application/ttml+xml".equals(mimeType) || "application/x-mp4-vtt".equals(mimeType);
    }

    private static String getTopLevelType(String mimeType) {
        if (mimeType == null) return null;
        int slash = mimeType.indexOf('/');
        // ExoPlayer throws IllegalArgumentException for a type with no slash; this stub returns
        // null, so the isX checks give false.
        return slash == -1 ? null : mimeType.substring(0, slash);
    }
}
