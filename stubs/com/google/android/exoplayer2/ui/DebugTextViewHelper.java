// Stand-in for ExoPlayer 2.6.1: keeps a TextView showing the player's state, position and formats,
// refreshed every second while started.
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public final class DebugTextViewHelper implements Runnable {
    private static final int REFRESH_INTERVAL_MS = 1000;

    private final SimpleExoPlayer player;
    private final TextView textView;
    private boolean started;

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    /**
     * ExoPlayer's helper also adds itself as a player listener and refreshes at once on each state
     * change; this stub does not, so the text only changes on its one-second timer.
     */
    public void start() {
        if (started || textView == null) return;
        started = true;
        run();
    }

    public void stop() {
        if (!started) return;
        started = false;
        textView.removeCallbacks(this);
    }

    @Override
    public void run() {
        textView.setText(getPlayerStateString() + getFormatString("video", player.getVideoFormat())
                + getFormatString("audio", player.getAudioFormat()));
        textView.removeCallbacks(this);
        textView.postDelayed(this, REFRESH_INTERVAL_MS);
    }

    private String getPlayerStateString() {
        String state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING: state = "buffering"; break;
            case Player.STATE_ENDED: state = "ended"; break;
            case Player.STATE_READY: state = "ready"; break;
            default: state = "idle"; break;
        }
        return "playWhenReady:" + player.getPlayWhenReady() + " playbackState:" + state
                + " window:" + player.getCurrentWindowIndex() + " position:" + player.getCurrentPosition();
    }

    private static String getFormatString(String kind, Format format) {
        if (format == null) return "";
        return "\n" + kind + ": " + format.sampleMimeType + " " + (format.width > 0 ? format.width + "x" + format.height + " " : "")
                + (format.bitrate > 0 ? format.bitrate / 1000 + "kbps" : "");
    }
}
