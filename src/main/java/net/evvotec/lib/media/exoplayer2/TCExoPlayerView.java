/*
 * Builds its children in code in a fixed drawing order: the content frame holding the TextureView
 * at the bottom, subtitles above it and the overlay on top. setPlayer binds one player to the
 * TextureView and registers an inner listener, whose size callbacks set the aspect ratio of the
 * content frame. The getters hand the children to callers for rotation, captions and ad UI.
 */
package net.evvotec.lib.media.exoplayer2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * Player view in the manner of SimpleExoPlayerView, always rendering to a TextureView so the
 * video can be rotated, scaled and captured. It holds the aspect-ratio content frame (exposed for
 * rotation), a subtitle view and an overlay frame for ad UI. It has no built-in controls; the
 * player fragment draws its own controller and only the visibility listener is kept.
 */
public class TCExoPlayerView extends FrameLayout {

    private final AspectRatioFrameLayout mContentFrame;
    private final TextureView mSurfaceView;
    private final SubtitleView mSubtitleView;
    private final FrameLayout mOverlayFrameLayout;
    /**
     * One listener instance for the life of the view, so the same object that was added can later
     * be removed from an old player.
     */
    private final ComponentListener mComponentListener = new ComponentListener();

    private SimpleExoPlayer mPlayer;
    private PlaybackControlView.VisibilityListener mControllerVisibilityListener;

    public TCExoPlayerView(Context context) {
        this(context, null);
    }

    public TCExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TCExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Black fills the letterbox bars that remain when the content frame's aspect ratio does
        // not fill the view.
        setBackgroundColor(Color.BLACK);
        setFocusable(true);

        mContentFrame = new AspectRatioFrameLayout(context);
        // Centered, so the bars left by the aspect-ratio frame are split evenly on both sides.
        addView(mContentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mSurfaceView = new TextureView(context);
        mContentFrame.addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mSubtitleView = new SubtitleView(context);
        // Added after the content frame, so captions draw over the video and span the whole view,
        // not only the video area.
        addView(mSubtitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mOverlayFrameLayout = new FrameLayout(context);
        // Added last, so the overlay is the topmost child and receives touches first.
        addView(mOverlayFrameLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Attaches the player to the TextureView and follows its video size. A previous player is
     * detached first; null detaches only.
     */
    public void setPlayer(SimpleExoPlayer player) {
        // Passing the current player again does nothing, which prevents a second listener
        // registration.
        if (mPlayer == player) {
            return;
        }
        // The old player is detached first; otherwise it would keep rendering into this
        // TextureView and keep changing the aspect ratio.
        if (mPlayer != null) {
            mPlayer.removeVideoListener(mComponentListener);
            mPlayer.clearVideoTextureView(mSurfaceView);
        }
        mPlayer = player;
        if (player != null) {
            player.setVideoTextureView(mSurfaceView);
            player.addVideoListener(mComponentListener);
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        mControllerVisibilityListener = listener;
    }

    /**
     * Takes the resize mode constants of AspectRatioFrameLayout; it applies to the content frame
     * only.
     */
    public void setResizeMode(int resizeMode) {
        mContentFrame.setResizeMode(resizeMode);
    }

    public AspectRatioFrameLayout getContentAspectRatioFrame() {
        return mContentFrame;
    }

    public SubtitleView getSubtitleView() {
        return mSubtitleView;
    }

    /** The TextureView the video is rendered to. */
    public View getVideoSurfaceView() {
        return mSurfaceView;
    }

    public FrameLayout getOverlayFrameLayout() {
        return mOverlayFrameLayout;
    }

    private final class ComponentListener implements SimpleExoPlayer.VideoListener {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // Ratio is width times pixel ratio over height: 720x576 with a pixel ratio of 1.4222
            // gives about 1.78. A height of 0 gives 1 to avoid dividing by zero. The rotation
            // argument is not applied.
            mContentFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
        }

        @Override
        public void onRenderedFirstFrame() {
            // Nothing to hide: the view has no shutter.
        }
    }
}
