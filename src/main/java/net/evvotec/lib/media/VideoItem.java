/*
 * Stores a video entry made of a title, URL, type code and content id; none of them can change
 * after construction. A static helper guesses the stream format from the URL alone, apart from the
 * type given to the constructor. The constants are plain int codes and file suffixes;
 * guessVideoType returns only TYPE_UNKNOWN, TYPE_HLS_AVC, TYPE_DASH, TYPE_SS or TYPE_OTHER.
 */
package net.evvotec.lib.media;

import java.util.Locale;

/**
 * Entry class of Video URL
 */
public class VideoItem {

//  Known video formats
//  MPEG-DASH
//      URL's extension is .mpd
//  Smooth Streaming
//      URL's extension is .ism/Manifest or .ism/manifest(f) or .ism
//  HTTP Live Streaming (HLS)
//      URL's extension is .m3u8
//  ADTS Stream
//      URL's extension is .aac
//  MP4 File
//      URL's extension is .mp4
//  WEBM
//      URL's extension is .webm

    public static final String EXTEN_DASH = ".mpd";
    /**
     * Suffixes are matched as prefixes of the URL's tail, which is how tails such as
     * ".ism/Manifest" count as Smooth Streaming.
     */
    public static final String EXTEN_SS = ".ism";
    public static final String EXTEN_HLS = ".m3u8";

    public static final String EXTEN_M2V = ".m2v";
    public static final String EXTEN_MP2V = ".mp2v";
    public static final String EXTEN_M2TS = ".m2ts";
    public static final String EXTEN_MP2TS = ".ts";
    public static final String EXTEN_M4V = ".m4v";
    public static final String EXTEN_MP4 = ".mp4";
    public static final String EXTEN_WEBM = ".webm";

    public static final String EXTEN_AAC = ".aac";
    public static final String EXTEN_MP3 = ".mp3";
    public static final String EXTEN_OGG = ".ogg";

    /**
     * TYPE_YOUTUBE, TYPE_360 and TYPE_HLS_MP2 never come from guessVideoType; only callers pass
     * them to the constructor.
     */
    public static final int TYPE_UNKNOWN  = -1;
    public static final int TYPE_YOUTUBE = 0;
    public static final int TYPE_HLS_AVC = 1;
    public static final int TYPE_360 = 2;
    public static final int TYPE_HLS_MP2 = 3;

    public static final int TYPE_DASH = 97;
    public static final int TYPE_SS = 98;
    public static final int TYPE_OTHER = 99;

    private final String title;
    private final String url;
    private final int type;
    private final String contentId;

    public VideoItem(String title, String url, int videoType) {
        // The derived content id is the title lowercased with all whitespace removed, e.g. "My
        // Clip 1" gives "myclip1"; the title must not be null here.
        this(title, url, videoType, title.toLowerCase(Locale.US).replaceAll("\\s", ""));
    }

    public VideoItem(String title, String url, int videoType, String contentId) {
        this.title = title;
        this.url = url;
        type = videoType;
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoType() {
        return type;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Works from the URL only, so it can differ from getVideoType.
     */
    public int guessVideoType() {
        return guessVideoType(url);
    }

    public static int guessVideoType(String url) {
        int videoType = TYPE_UNKNOWN;
        // Null or empty URLs give TYPE_UNKNOWN.
        if(url == null || url.isEmpty()) {
            return videoType;
        }

        // This path test is case-insensitive and runs before any suffix parsing, because such URLs
        // carry no suffix.
        if(url.toLowerCase().contains("/digitallife/video?")) {
            // digitallife URLs have no suffix, treat as HLS
            videoType = TYPE_HLS_AVC;
        } else {
            // The last dot may sit in the host, e.g. "host.net/live" gives the tail ".net/live",
            // which matches nothing and stays TYPE_UNKNOWN.
            int pos = url.lastIndexOf(".");
            if(pos == -1) {
                // No Suffix (Send parameter on url)
                return videoType;
            }

            // The tail runs to the end, so query strings stay attached and the prefix tests still
            // match, e.g. "clip.mp4?sig=1" gives ".mp4?sig=1" and then TYPE_OTHER.
            String extension = url.toLowerCase().substring(pos);

            // Check with the most possible first
            if(extension.startsWith(EXTEN_DASH)) {
                videoType = TYPE_DASH;
            } else if(extension.startsWith(EXTEN_HLS)) {
                videoType = TYPE_HLS_AVC;
            } else if(extension.startsWith(EXTEN_SS)) {
                videoType = TYPE_SS;
            } else if(
                    extension.startsWith(EXTEN_M2V) ||
                            extension.startsWith(EXTEN_MP2V) ||
                            extension.startsWith(EXTEN_M2TS) ||
                            extension.startsWith(EXTEN_MP2TS) ||

                            extension.startsWith(EXTEN_MP4) ||
                            extension.startsWith(EXTEN_M4V) ||
                            extension.startsWith(EXTEN_WEBM) ||

                            extension.startsWith(EXTEN_AAC) ||
                            extension.startsWith(EXTEN_MP3) ||
                            extension.startsWith(EXTEN_OGG)
                    )
            {
                // Progressive video and audio-only files all share TYPE_OTHER.
                videoType = TYPE_OTHER;
            }
        }

        // An unlisted suffix such as ".mkv" falls through and stays TYPE_UNKNOWN.
        return videoType;
    }
}
