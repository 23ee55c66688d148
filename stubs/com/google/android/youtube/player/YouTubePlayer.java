// Stand-in for the YouTube Android Player API's player (com.google.android.youtube.player.YouTubePlayer):
// a renderer, not rebuilt. It draws nothing and plays nothing, but keeps the playlist, the play
// state and the position (which runs on while playing) and reports each change to its listeners
// on the main thread as the real player does: loading, loaded, video started, playing, paused,
// seek, fullscreen. With no video data the duration is unknown (0), so no video ever ends.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a final class here, while the API declares YouTubePlayer as an interface.
 */
public final class YouTubePlayer {
    public static final int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

    public enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    public enum ErrorReason { NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN }

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mVideoIds = new ArrayList<>();
    private PlayerStyle mStyle = PlayerStyle.DEFAULT;
    private int mFullscreenControlFlags;
    private boolean mFullscreen;
    private boolean mPlaying;
    private boolean mStarted;
    private long mPositionMillis;
    private long mPlayingSince;
    private boolean mReleased;
    private OnFullscreenListener mFullscreenListener;
    private PlaybackEventListener mPlaybackListener;
    private PlayerStateChangeListener mStateListener;

    YouTubePlayer() {
    }

    /**
     * The style is only stored and never read, so nothing changes. The API's player changes its
     * controls by it.
     */
    public void setPlayerStyle(PlayerStyle style) {
        mStyle = style;
    }

    /**
     * The flags are only stored and never read, while the API's player changes how it handles
     * fullscreen by them.
     */
    public void setFullscreenControlFlags(int flags) {
        mFullscreenControlFlags = flags;
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        mFullscreenListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        mPlaybackListener = listener;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        mStateListener = listener;
    }

    public void cueVideos(List<String> videoIds) {
        open(videoIds, false);
    }

    public void loadVideos(List<String> videoIds) {
        open(videoIds, true);
    }

    private void open(List<String> videoIds, final boolean autoPlay) {
        checkReleased();
        pauseClock();
        mVideoIds.clear();
        mVideoIds.addAll(videoIds);
        mPositionMillis = 0;
        mStarted = false;
        final String first = mVideoIds.isEmpty() ? null : mVideoIds.get(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) return;
                if (mStateListener != null) mStateListener.onLoading();
                if (first == null) {
                    if (mStateListener != null) mStateListener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                if (mStateListener != null) mStateListener.onLoaded(first);
                if (autoPlay) play();
            }
        });
    }

    public void play() {
        checkReleased();
        if (mPlaying || mVideoIds.isEmpty()) return;
        mPlaying = true;
        mPlayingSince = SystemClock.uptimeMillis();
        final boolean firstStart = !mStarted;
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased) return;
                if (firstStart && mStateListener != null) mStateListener.onVideoStarted();
                if (mPlaybackListener != null) mPlaybackListener.onPlaying();
            }
        });
    }

    public void pause() {
        checkReleased();
        if (!mPlaying) return;
        pauseClock();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mPlaybackListener != null) mPlaybackListener.onPaused();
            }
        });
    }

    public void seekToMillis(final int millis) {
        checkReleased();
        mPositionMillis = Math.max(0, millis);
        if (mPlaying) mPlayingSince = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mPlaybackListener != null) mPlaybackListener.onSeekTo(millis);
            }
        });
    }

    public boolean isPlaying() {
        checkReleased();
        return mPlaying;
    }

    public int getDurationMillis() {
        checkReleased();
        return 0;
    }

    public int getCurrentTimeMillis() {
        checkReleased();
        long position = mPositionMillis + (mPlaying ? SystemClock.uptimeMillis() - mPlayingSince : 0);
        return (int) Math.min(Integer.MAX_VALUE, position);
    }

    public void setFullscreen(boolean fullscreen) {
        checkReleased();
        if (mFullscreen == fullscreen) return;
        mFullscreen = fullscreen;
        if (mFullscreenListener != null) mFullscreenListener.onFullscreen(fullscreen);
    }

    public void release() {
        if (mReleased) return;
        pauseClock();
        mReleased = true;
        mHandler.removeCallbacksAndMessages(null);
        mFullscreenListener = null;
        mPlaybackListener = null;
        mStateListener = null;
    }

    private void pauseClock() {
        if (mPlaying) mPositionMillis += SystemClock.uptimeMillis() - mPlayingSince;
        mPlaying = false;
    }

    private void checkReleased() {
        if (mReleased) throw new IllegalStateException("This YouTubePlayer has been released");
    }
}
