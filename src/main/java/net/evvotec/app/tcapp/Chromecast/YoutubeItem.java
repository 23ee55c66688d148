/*
 * An immutable value built by ChromeCastSessionManager.parseVideoInfo; vq must hold digits only,
 * because the manager sorts the list by vq.toInt().
 */
package net.evvotec.app.tcapp.Chromecast;

/**
 * One MP4 stream of a YouTube video: its quality (vertical resolution, e.g. "720"), URL and
 * length in seconds.
 */
public class YoutubeItem {

    private final String vq;
    private final String url;
    private final long len;

    public YoutubeItem(String vq, String url, long len) {
        this.vq = vq;
        this.url = url;
        this.len = len;
    }

    public String getVq() {
        return vq;
    }

    public String getUrl() {
        return url;
    }

    public long getLen() {
        return len;
    }
}
