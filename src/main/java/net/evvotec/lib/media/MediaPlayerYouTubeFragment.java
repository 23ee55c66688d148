/*
 * Hosts a YouTube player inside a support fragment and turns its events into the library's
 * PlayerControlListener callbacks. onCreate reads a video id and an optional ad video id from
 * saved state or arguments, then starts asynchronous initialization. onInitializationSuccess
 * applies the chosen player style, queues the ad before the main video, stores the player and
 * registers this fragment as its fullscreen, playback and state listener. Fullscreen changes lock
 * the activity orientation, and on non-tablets rotation toggles fullscreen; ads mode turns all
 * fullscreen handling off. Playback events keep the screen on while playing and reach the state
 * listener as ExoPlayer-style state numbers.
 */
package net.evvotec.lib.media;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.lib.CommonDebugInterface;
import net.evvotec.lib.media.util.DeviceUtils;

public class MediaPlayerYouTubeFragment extends YouTubePlayerSupportFragment
        implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.OnFullscreenListener,
        YouTubePlayer.PlayerStateChangeListener,
        YouTubePlayer.PlaybackEventListener  {

    private static final String TAG = "YouTubePlayer";
    /**
     * Request code for the recovery dialog that onInitializationFailure shows when the error is
     * one the user can fix.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    /**
     * Bundle keys shared by newInstance arguments, onSaveInstanceState and onCreate, so an id
     * written by one is found by the others.
     */
    private static final String KEY_VIDEO_ID = "KEY_VIDEO_ID";
    private static final String KEY_VIDEO_ADS_ID = "KEY_VIDEO_ADS_ID";

    /**
     * Set true when initialization finishes, whether it succeeded or failed, so it reports
     * completion rather than success.
     */
    private boolean isInitializationComplete = false;    // Completed init.
    /**
     * Holds the last state reported through onFullscreen; onConfigurationChanged reads it so it
     * only requests a fullscreen state the player is not already in.
     */
    private boolean bPlayerFullScreen = false;

    /**
     * Ads mode also cuts every fullscreen path below, while the style flags are read only in
     * onInitializationSuccess and so take effect at the next initialization.
     */
    private boolean bUseAdsMode = false;        // Show Minimal YouTube player
    private boolean bUseChromelessMode = false; // Show YouTube without any controls
    private boolean bUseMinimalMode = false;    // Show Minimal YouTube player

    private String mVideoId = "";
    private String mVideoAdsId = "";

    /**
     * Null until initialization succeeds, and null again after onDestroy releases it.
     */
    private YouTubePlayer mPlayer = null;

    /**
     * Wrappers built by the listener setters below; each stays null until its setter gets a
     * non-null listener.
     */
    private PlayerControlListener.FullscreenListener mFullscreenListener;
    private PlayerControlListener.PlayerStateListener mPlayerStateListener;

    public static MediaPlayerYouTubeFragment newInstance(String videoId) {
        MediaPlayerYouTubeFragment fragment = new MediaPlayerYouTubeFragment();

        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_ID, videoId);
        args.putString(KEY_VIDEO_ADS_ID, "");
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A non-empty ad id is queued ahead of the main video, so the ad plays first.
     */
    public static MediaPlayerYouTubeFragment newInstance(String videoId, String videoAdsId) {
        MediaPlayerYouTubeFragment fragment = new MediaPlayerYouTubeFragment();

        Bundle args = new Bundle();
        args.putString(KEY_VIDEO_ID, videoId);
        args.putString(KEY_VIDEO_ADS_ID, videoAdsId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Saved state wins over arguments, so a recreated fragment keeps an id that setVideoId
        // changed after creation.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(KEY_VIDEO_ID)) {
                mVideoId = savedInstanceState.getString(KEY_VIDEO_ID);
            }
            if(savedInstanceState.containsKey(KEY_VIDEO_ADS_ID)) {
                mVideoAdsId = savedInstanceState.getString(KEY_VIDEO_ADS_ID);
            }
        } else if(args != null){
            if(args.containsKey(KEY_VIDEO_ID)) {
                mVideoId = args.getString(KEY_VIDEO_ID);
            }
            if(args.containsKey(KEY_VIDEO_ADS_ID)) {
                mVideoAdsId = args.getString(KEY_VIDEO_ADS_ID);
            }
        }

        showDebugInfo("PREPARING");
        // Initialization is asynchronous; its result arrives in onInitializationSuccess or
        // onInitializationFailure on this fragment.
        initialize(getString(R.string.TC_YOUTUBE_API_DEVELOPER_KEY), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the field after release means getPlayer returns null once the fragment is
        // destroyed.
        if(mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The literal is the same text as KEY_VIDEO_ID, so onCreate finds it on recreation.
        outState.putString("KEY_VIDEO_ID", mVideoId);
        outState.putString(KEY_VIDEO_ADS_ID, mVideoAdsId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only default mode for mobile device only
        if(bUseAdsMode) {
            return;
        }

        // On non-tablets rotation drives fullscreen: turning to landscape while not fullscreen
        // calls setFullscreen(true), after which onFullscreen records the new state and locks
        // landscape.
        if(!DeviceUtils.isTablet(getActivity())) {
            if(mPlayer != null) {
                if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && bPlayerFullScreen){
                    mPlayer.setFullscreen(false);
                } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !bPlayerFullScreen){
                    mPlayer.setFullscreen(true);
                }
            }
        }
    }

    /**
     * Returns null before initialization succeeds and after onDestroy.
     */
    public final YouTubePlayer getPlayer() {
        return mPlayer;
    }

    // To change video on runtime
    public void setVideoId(String videoId) {
        // Runs initialization again, so the new id and the current mode flags are applied in
        // onInitializationSuccess; the ad id is unchanged and is queued again if non-empty.
        mVideoId = videoId;

        showDebugInfo("PREPARING");
        initialize(getString(R.string.TC_YOUTUBE_API_DEVELOPER_KEY), this);
    }

    /**
     * Open YouTube Player Full Feature (Default)
     */
    public void setModeDefaultPlayerMode() {
        // Clears all three flags; like the other mode setters it changes nothing on screen until
        // the next initialization.
        bUseAdsMode = false;
        bUseChromelessMode = false;
        bUseMinimalMode = false;
    }

    /**
     * Set YouTube Player without any controls (need to add self-built controller it self)
     */
    public void setUseChromelessMode() {
        bUseChromelessMode = true;
    }

    /**
     * Open YouTube Player Minimal Mode, Play/Fullscreen button
     */
    public void setUseMinimalMode() {
        bUseMinimalMode = true;
    }

    /**
     * Minimal player for ad videos; fullscreen changes are ignored
     */
    public void setUseAdsVideoMode() {
        // Ads mode also sets the minimal style, so ad videos always get the minimal player.
        bUseAdsMode = true;
        bUseMinimalMode = true;
    }

    /**
     * Ignored in ads mode; otherwise initialization must already have succeeded, because mPlayer
     * is used directly.
     */
    public void setFullscreen(boolean bFullscreen) {
        if(bUseAdsMode) {
            return;
        }

        mPlayer.setFullscreen(bFullscreen);
    }

    // Listener Start ------------------------------- //
    public void setFullscreenListener(final PlayerControlListener.FullscreenListener fullscreenListener) {
        // A null listener is ignored and any listener set earlier stays in place.
        if(fullscreenListener == null) {
            return;
        }
        // The wrapper checks bUseAdsMode on each call, so switching to ads mode later also mutes a
        // listener set before.
        mFullscreenListener = new PlayerControlListener.FullscreenListener() {

            @Override
            public void onGoToFullscreen() {
                if(bUseAdsMode) {
                    return;
                }

                fullscreenListener.onGoToFullscreen();
            }

            @Override
            public void onReturnFromFullscreen() {
                if(bUseAdsMode) {
                    return;
                }

                fullscreenListener.onReturnFromFullscreen();
            }
        };
    }

    // Set PlayerStateListener, Implement only ExoPlayer style
    public void setPlayerStateListener(final PlayerControlListener.PlayerStateListener playerStateListener) {
        if(playerStateListener == null) {
            return;
        }
        // The wrapper forwards four of the five callbacks; onVideoSizeChanged is dropped.
        mPlayerStateListener = new PlayerControlListener.PlayerStateListener() {

            @Override
            public void onPlayerPause() {
                playerStateListener.onPlayerPause();
            }

            @Override
            public void onPlayerPlay() {
                playerStateListener.onPlayerPlay();
            }

            @Override
            public void onPlayerError(Exception e) {
                playerStateListener.onPlayerError(e);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                playerStateListener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // NOT Implement
            }
        };
    }
    // Listener End -------------------------------- //

    public boolean isInitializationComplete() {
        return isInitializationComplete;
    }

    // For debug purpose only (need to implements CommonDebugInterface on activity)
    private void showDebugInfo(String debugInfo) {
        // Does nothing when the fragment has no activity or the activity does not implement
        // CommonDebugInterface.
        if(getActivity() instanceof CommonDebugInterface) {
            ((CommonDebugInterface)getActivity()).showDebugInfo(debugInfo);
        }
    }

    // YouTubePlayer.OnInitializedListener Start ----- //
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
            YouTubePlayer player, boolean wasRestored) {
        // Returning here leaves isInitializationComplete false and mPlayer null, so no listeners
        // are registered.
        if (player == null || mVideoId == null || getActivity() == null) {
            return;
        }

        isInitializationComplete = true;

        // Using YouTube player control
        if (bUseChromelessMode) {
            // When chromeless and minimal are both set, the MINIMAL call below runs last and
            // replaces the chromeless style.
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
        if (bUseAdsMode || bUseMinimalMode) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        }

        // For ad id "A" and video id "V" the list is [A, V]; an empty ad id gives just [V]. Both
        // ids are trimmed.
        List<String> videoIdList = new ArrayList<>();
        if(!mVideoAdsId.isEmpty()) {
            videoIdList.add(mVideoAdsId.trim());
        }
        videoIdList.add(mVideoId.trim());

        // A restored player is cued and then told to play explicitly, while a fresh one gets
        // loadVideos.
        if (wasRestored) {
            // Buffering and start playing VDO immediately
            player.cueVideos(videoIdList);
            player.play();
        } else {
            // Normal Open Mode
            player.loadVideos(videoIdList);
        }

        showDebugInfo("Init. Success");

        // The player is stored only after the videos are queued; its listeners are set right
        // after.
        mPlayer = player;
        mPlayer.setFullscreenControlFlags(
                YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT
        );
        mPlayer.setOnFullscreenListener(this);
        mPlayer.setPlaybackEventListener(this);
        mPlayer.setPlayerStateChangeListener(this);

        // Open with full screen only mobile and landscape
        if(!bUseAdsMode && !DeviceUtils.isTablet(getActivity())) {
            String orientation = DeviceUtils.getScreenOrientation(getActivity());
            if(orientation.contains("landscape")){
                mPlayer.setFullscreen(true);
            }
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
            YouTubeInitializationResult errorReason) {
        if (getActivity() == null) {
            return;
        }
        showDebugInfo("Init. Failed");

        // Marked complete even on failure, so callers polling isInitializationComplete stop
        // waiting.
        isInitializationComplete = true;

        // The dialog comes from the YouTube result itself; any other failure only shows a toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(getActivity(), R.string.error_init_failure, Toast.LENGTH_LONG).show();
        }
    }
    // YouTubePlayer.OnInitializedListener End ------- //

    // YouTubePlayer.OnFullscreenListener Start ------ //
    @Override
    public void onFullscreen(boolean bPlayerFullScreen) {
        if(bUseAdsMode) {
            return;
        }

        // The field is updated before the listeners run, so onConfigurationChanged sees the new
        // state.
        this.bPlayerFullScreen = bPlayerFullScreen;

        // Lock device orientation on fullscreen mode
        if(bPlayerFullScreen) {
            // landscape
            DeviceUtils.lockDeviceOrientationLandscape(getActivity());
            // Entering fullscreen locks landscape; leaving it calls
            // DeviceUtils.lockDeviceOrientation instead.
            if (mFullscreenListener != null) {
                mFullscreenListener.onGoToFullscreen();
            }
        } else {
            DeviceUtils.lockDeviceOrientation(getActivity());
            if (mFullscreenListener != null) {
                mFullscreenListener.onReturnFromFullscreen();
            }
        }

        // Logs a warning whenever no fullscreen listener is set.
        if(!bUseAdsMode && mFullscreenListener == null) {
            Log.w(TAG, "PlayerControlListener.FullscreenListener not implemented");
        }
    }
    // YouTubePlayer.OnFullscreenListener End -------- //

    // YouTubePlayer.PlaybackEventListener Start ----- //
    @Override
    public void onPlaying() {
        showDebugInfo("PLAYING");
        // The screen is kept on only while playing; onPaused and onStopped clear it.
        DeviceUtils.setKeepScreenOn(getActivity(), true);
        if (mPlayerStateListener != null) {
            mPlayerStateListener.onPlayerPlay();
        }
    }

    @Override
    public void onPaused() {
        showDebugInfo("PAUSED");
        DeviceUtils.setKeepScreenOn(getActivity(), false);
        if (mPlayerStateListener != null) {
            mPlayerStateListener.onPlayerPause();
        }
    }

    @Override
    public void onStopped() {
        // Unlike onPaused, stopping is not passed to the state listener.
        showDebugInfo("STOPPED");
        DeviceUtils.setKeepScreenOn(getActivity(), false);
    }

    @Override
    public void onBuffering(boolean bIsBuffering) {
        if(bIsBuffering) {
            showDebugInfo("BUFFERING");
        } else {
            // The end of buffering is shown as "PLAYING".
            showDebugInfo("PLAYING");
        }
        // Playback states use ExoPlayer numbering: 2 buffering, 3 ready
        int playbackState = bIsBuffering ?
                2 : 3;

        if (mPlayerStateListener != null) {
            // playWhenReady is always reported true, since this callback gives only the buffering
            // flag.
            mPlayerStateListener.onPlayerStateChanged(true, playbackState);
        }
    }

    @Override
    public void onSeekTo(int newPositionMillis) {
        // NOT Implement
    }
    // YouTubePlayer.PlaybackEventListener End ------- //

    // YouTubePlayer.PlayerStateChangeListener Start - //
    @Override
    public void onLoading() {
        showDebugInfo("LOADING");
    }

    @Override
    public void onLoaded(String videoId) {
        // NOT Implement
    }

    @Override
    public void onAdStarted() {
        // NOT Implement
    }

    @Override
    public void onVideoStarted() {
        showDebugInfo("PLAYING");
    }

    @Override
    public void onVideoEnded() {
        // Ending sends state 4 but no onPlayerPause, and the keep-screen-on flag is left as it is.
        showDebugInfo("END");
        if (mPlayerStateListener != null) {
            // 4 is the ExoPlayer "ended" state
            mPlayerStateListener.onPlayerStateChanged(true, 4);
        }
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        showDebugInfo("ERROR");
        if (mPlayerStateListener != null) {
            // The error reason's text becomes the exception message.
            mPlayerStateListener.onPlayerError(new Exception(errorReason.toString()));
        }
    }
    // YouTubePlayer.PlayerStateChangeListener End --- //

}
