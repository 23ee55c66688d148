/*
 * Groups the callback interfaces that player screens and their hosts implement, from fullscreen
 * and control-bar events to sharing, navigation, seeking, key presses and playback state.
 */
package net.evvotec.lib.media;

import android.view.KeyEvent;

public class PlayerControlListener {

    /**
     * The YouTube fragment wraps this interface and drops both callbacks in ads mode.
     */
    public interface FullscreenListener {
        void onGoToFullscreen();
        void onReturnFromFullscreen();
    }

    public interface UIControlListener {
        void onShowControlBar();
        void onHideControlBar();
        void onTouchPlayerScreen();
    }

    public interface ShareListener {
        void onShare();
    }

    public interface EpgListener {
        void onGotoEpg();
    }

    public interface CommentListener {
        void onCommentClicked();
    }

    public interface RemoteListener {
        void onRemoteClicked();
    }

    public interface PlayerBackwardForwardListener {
        void onControlForward10Mins();
        void onControlBackward10Mins();
    }

    public interface PlayerPrevNextListener {
        void onControlPrev();
        void onControlNext();
    }

    /**
     * The YouTube fragment sends playback states 2, 3 and 4 through onPlayerStateChanged and never
     * calls onVideoSizeChanged.
     */
    public interface PlayerStateListener {
        void onPlayerPause();
        void onPlayerPlay();
        void onPlayerError(Exception e);
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface KeyDownListener {
        boolean onActivityKeyDown(int keyCode, KeyEvent event);
    }

}
