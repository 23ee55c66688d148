/*
 * Hosts one child playback fragment at a time inside video_view, choosing an Exo, YouTube or
 * 360-degree player from the media type and URL, and forwards play, pause, seek, fullscreen and
 * display settings to whichever child exists. Media details arrive through the newInstance
 * arguments or saved state, and onActivityCreated starts playback through doPlayVDO, which funnels
 * into playVideoWithSuitablePlayerFragment to build the new child and push stored settings onto
 * it. Settings made before a child exists are kept in fields and replayed when the next child is
 * created. The fragment is also each child's fullscreen listener: it resizes the video frame,
 * toggles the status bar and locks or delays unlocking device rotation, while an
 * OrientationEventListener and onConfigurationChanged drive fullscreen on rotation.
 */
package net.evvotec.lib.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.evvotec.lib.CommonDebugInterface;
import net.evvotec.lib.media.util.BaseUtils;
import net.evvotec.lib.media.util.DeviceUtils;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.lib.media.util.StreamUtils;

/**
 * Implements KeyDownListener so the host can forward hardware key presses through
 * onActivityKeyDown, and FullscreenListener so each child player it creates can report fullscreen
 * changes back through onGoToFullscreen and onReturnFromFullscreen.
 */
@SuppressWarnings("unused")
public class MediaPlayerCommonFragment extends Fragment
        implements CommonDebugInterface, PlayerControlListener.KeyDownListener, PlayerControlListener.FullscreenListener {
    private static final String     TAG = "MediaPlayerCommon";

    /**
     * Child kinds returned by getChildPlayerType. PLAYER_TYPE_UNKNOWN and PLAYER_TYPE_360DEGREE
     * are also compared directly with the media type in playVideoWithSuitablePlayerFragment, so a
     * media type of 2 selects the 360-degree player and -1 triggers guessing from the URL.
     */
    public static final int PLAYER_TYPE_UNKNOWN     = -1;
    public static final int PLAYER_TYPE_EXO         = 0;
    public static final int PLAYER_TYPE_YOUTUBE     = 1;
    public static final int PLAYER_TYPE_360DEGREE   = 2;

    /**
     * Values returned by getExoPlayerVideoSurfaceType: unknown when no Exo child exists, otherwise
     * the kind of view the Exo child renders into.
     */
    public static final int VIDEO_SURFACE_UNKNOWN = -1;
    public static final int VIDEO_SURFACE_SURFACE_VIEW = 0;
    public static final int VIDEO_SURFACE_TEXTURE_VIEW = 1;

    /**
     * A URL equal to this text is turned away before an Exo child is built, and the cannot-play
     * toast is shown instead.
     */
    private static final String NULL_STR = "null";

    /**
     * Any URL containing one of these prefixes is handled as YouTube: the prefix is stripped so
     * only the video id and any trailing query text remain, and the type is forced to YouTube.
     */
    private static final String YOUTUBE_URL_PREFIX_SHARE = "https://youtu.be/";
    private static final String YOUTUBE_URL_PREFIX_EMBED = "https://www.youtube.com/embed/";
    private static final String YOUTUBE_URL_PREFIX_WATCH = "https://www.youtube.com/watch?v=";

    /**
     * Concatenated with the expiry seconds and hashed to form the md5 parameter added to HLS URLs
     * on the CDN host.
     */
    private static final String CDN_SECRET = "YOUR_CDN_SECRET";
    /**
     * Added to the current time to set the expiry of signed HLS URLs; the sum is then divided by
     * 1000, so the expires parameter is in seconds.
     */
    private static final long EXP_HLS_MSECS = 60 * 60 * 1000; // 1 hour

    /**
     * Title visibility reaches the Exo child only when bEnableTitleOverwrite is true, and only
     * setShowVideoTitle sets that; otherwise the child keeps its own default.
     */
    private boolean bEnableTitle = false;
    private boolean bEnableTitleOverwrite = false;
    /**
     * Whether rotating to landscape enters fullscreen and rotating back leaves it. Both are
     * forwarded to each new Exo child and also gate the posted orientation unlocks.
     */
    private boolean bEnableAutoRotateGoToFullscreen = true;
    private boolean bEnableAutoRotateReturnFromFullscreen = true;
    private boolean bEnableMediaController = true;
    private boolean bEnableOverlayControl = true;
    private boolean bHideConfigMenuAfterSelected = true;
    /**
     * Mode flags kept here so each newly created child receives them; ads mode also makes
     * setFullscreen, onGoToFullscreen and onReturnFromFullscreen do nothing.
     */
    private boolean bUseAdsMode = false;
    private boolean bUseChromelessMode = false;
    private boolean bUseBasicMode = false;
    private boolean bUseMinimalMode = false;
    private boolean bUseLiveOnly = false;
    private boolean bUseTimeShift = false;
    private boolean bUseStandalonePlayer = false;
    private boolean bUsePortraitVideo = false;
    private boolean bPlayerFullScreen = false;
    /**
     * Set by onConfigurationChanged just before it toggles a child's fullscreen, and cleared at
     * the end of onGoToFullscreen and onReturnFromFullscreen, so those callbacks can tell a
     * rotation-driven change from one started another way.
     */
    private boolean bMustToggleFullscreenOnRotate = false;
    /**
     * bDelayingLock marks a timed orientation unlock posted to a Handler. bDelayingLockFullscreen
     * marks a fullscreen entered under the YouTube-style policy, where the unlock waits until the
     * device physically reaches the recorded landscape orientation. While either is true,
     * onConfigurationChanged does not toggle fullscreen.
     */
    private boolean bDelayingLock = false;
    private boolean bDelayingLockFullscreen = false;
    /**
     * Chooses the orientation-based unlock path in onGoToFullscreen over the timed one; changed by
     * setUseYoutubePolicyForToggleFullscreen.
     */
    private boolean bUseUnlockFullscreenAsYoutube = true;
    /**
     * Delay in milliseconds before a posted orientation unlock runs; setDurationDelayingLock sets
     * it from whole seconds.
     */
    private int mDurationDelayingLockMSecs = 2000;

    /**
     * Kept so each new Exo child gets the rotation and scale that were set before it existed.
     */
    private int mVideoRotation = 0;
    private float mVideoScale = 1.0f;
    private int mMediaType;
    private String mMediaUrl = "";
    private String mMediaId;
    private String mTitle = "untitled";
    private EpisodeHolder mEpisodeHolder = null;
    /**
     * Rebuilt on every play request from the final title, URL and type.
     */
    private VideoItem mLastVideoItem;
    /**
     * Passed to the Exo child when it is built. Every play request overwrites it through
     * setForceUseSoftwareDecoder.
     */
    private boolean bForceUseSoftwareDecoder = false;

    /**
     * One of these is created per successful play request, after releaseOldPlayerObjects has
     * removed and nulled the others; forwarding methods check them in the fixed order Exo,
     * YouTube, 360.
     */
    private MediaPlayerExoFragment mExoPlayerFragment = null;
    private MediaPlayer360DegreeFragment mPlayer360Fragment = null;
    private MediaPlayerYouTubeFragment mYoutubeFragment = null;

    /**
     * The container resized by onGoToFullscreen and onReturnFromFullscreen when no external
     * fullscreen listener is set.
     */
    private RelativeLayout mVideoPlayerFrame;
    /**
     * The host activity, or the parent fragment's activity as a fallback; assigned in
     * onActivityCreated, so it is null before that.
     */
    private Activity mAct;
    /**
     * Listeners supplied by the host. The fullscreen listener replaces this fragment's own frame
     * resizing, and the rest are handed to children only when they are created.
     */
    private PlayerControlListener.FullscreenListener mFullscreenListener;
    private PlayerControlListener.EpgListener mEpgListener;
    private PlayerControlListener.UIControlListener mUIControlListener;
    private PlayerControlListener.PlayerStateListener mPlayerStateListener;
    private PlayerControlListener.PlayerPrevNextListener mPlayerPrevNextListener;
    private PlayerControlListener.ShareListener mShareListener;
    private PlayerControlListener.CommentListener mCommentListener;
    private PlayerControlListener.RemoteListener mRemoteListener;

    private OrientationEventListener mOrientationListener;
    /**
     * Coarse orientation states snapped from sensor degrees in onOrientationChangedCallback; they
     * are unrelated to Configuration or ActivityInfo values.
     */
    private static final int ORIENTATION_UNKNOWN                = -1;
    private static final int ORIENTATION_PORTRAIT               = 0;
    private static final int ORIENTATION_LANDSCAPE              = 1;
    private static final int ORIENTATION_PORTRAIT_INVERTED      = 2;
    private static final int ORIENTATION_LANDSCAPE_INVERTED     = 3;

    /**
     * Static, so every instance of this class shares the last sensed orientation and raw degree,
     * and the static getters can read them without an instance.
     */
    private static int mOrientation = ORIENTATION_UNKNOWN;
    private static int mOrientationRealDegree = -1;
    /**
     * The coarse orientation recorded when the configuration turns landscape during a
     * YouTube-style fullscreen; the device reaching it again triggers the unlock.
     */
    private int mOrientationLockFullscreen = ORIENTATION_UNKNOWN;

    /**
     * Bundle key for the fullscreen flag in saved state.
     */
    private static final String STATE_VIDEO_FULLSCREEN = "STATE_VIDEO_FULLSCREEN";

    /**
     * Font settings held for the Exo child and applied when it is created; setTitleFont(Typeface)
     * stores a size of 0.
     */
    private int mTitleFontSizeSP = 0;
    private Typeface mTitleTypeface = null;

    public MediaPlayerCommonFragment() {}

    /**
     * Packs the media details into the arguments bundle, which onActivityCreated reads on first
     * creation. The keys must match those read there and written by onSaveInstanceState.
     */
    public static MediaPlayerCommonFragment newInstance(String mediaUrl, String title, String mediaId, int mediaType, EpisodeHolder episodeHolder, boolean useTimeShift) {
        MediaPlayerCommonFragment fragment = new MediaPlayerCommonFragment();

        Bundle args = new Bundle();
        args.putString("EXTRAS_MEDIA_TITLE", title);
        args.putString("EXTRAS_MEDIA_URL", mediaUrl);
        args.putString("EXTRAS_MEDIA_ID", mediaId);
        args.putInt("EXTRAS_MEDIA_TYPE", mediaType);
        args.putBoolean("EXTRAS_MEDIA_USE_TIMESHIFT", useTimeShift);
        args.putSerializable("EXTRAS_MEDIA_EPISODE_HOLDER", episodeHolder);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is only created here. onResume enables it and onPause disables it, so
        // sensor callbacks stop while the fragment is paused.
        setupOrientationListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain video_frame, which is resized for fullscreen, and video_view,
        // the container every child player fragment is placed in.
        View rootView = inflater.inflate(R.layout.fragment_media_player_common, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When getActivity returns null and there is a parent fragment, the parent's activity is
        // used instead.
        mAct = getActivity();
        if(mAct == null && getParentFragment() != null)
            mAct = getParentFragment().getActivity();

        // getView() is non-null here because onCreateView returned the inflated view.
        mVideoPlayerFrame = (RelativeLayout) getView().findViewById(R.id.video_frame);

        // Saved state wins over the arguments, so a recreated fragment resumes the media and
        // fullscreen flag it had rather than those it was first built with. Bundle.getString with
        // a default returns that default for a missing or null value, so mMediaUrl is never null
        // afterwards.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("EXTRAS_MEDIA_TITLE", "untitled");
            mMediaUrl = savedInstanceState.getString("EXTRAS_MEDIA_URL", "");
            mMediaId = savedInstanceState.getString("EXTRAS_MEDIA_ID", "");
            mMediaType = savedInstanceState.getInt("EXTRAS_MEDIA_TYPE", VideoItem.TYPE_UNKNOWN);
            mEpisodeHolder = (EpisodeHolder) savedInstanceState.getSerializable("EXTRAS_MEDIA_EPISODE_HOLDER");
            bForceUseSoftwareDecoder = savedInstanceState.getBoolean("EXTRAS_FORCE_SOFTWARE_DECODER", false);
            bUseTimeShift = savedInstanceState.getBoolean("EXTRAS_MEDIA_USE_TIMESHIFT", false);
            bPlayerFullScreen = savedInstanceState.getBoolean(STATE_VIDEO_FULLSCREEN, false);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                mTitle = args.getString("EXTRAS_MEDIA_TITLE", "untitled");
                mMediaUrl = args.getString("EXTRAS_MEDIA_URL", "");
                mMediaId = args.getString("EXTRAS_MEDIA_ID", "");
                mMediaType = args.getInt("EXTRAS_MEDIA_TYPE", VideoItem.TYPE_UNKNOWN);
                mEpisodeHolder = (EpisodeHolder) args.getSerializable("EXTRAS_MEDIA_EPISODE_HOLDER");
                bForceUseSoftwareDecoder = args.getBoolean("EXTRAS_FORCE_SOFTWARE_DECODER", false);
                bUseTimeShift = args.getBoolean("EXTRAS_MEDIA_USE_TIMESHIFT", false);
            }
        }

        // Playback starts on its own only when there is a URL or an episode holder; otherwise the
        // host must call a doPlayVDO overload later.
        if (!mMediaUrl.isEmpty() || mEpisodeHolder != null) {
            doPlayVDO();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // canDetectOrientation is false when the device has no suitable sensor, and then the
        // orientation-driven unlock in onOrientationChangedCallback never runs.
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EXTRAS_MEDIA_TITLE", mTitle);
        outState.putString("EXTRAS_MEDIA_URL", mMediaUrl);
        outState.putString("EXTRAS_MEDIA_ID", mMediaId);
        outState.putSerializable("EXTRAS_MEDIA_EPISODE_HOLDER", mEpisodeHolder);
        outState.putBoolean("EXTRAS_FORCE_SOFTWARE_DECODER", bForceUseSoftwareDecoder);
        outState.putBoolean("EXTRAS_MEDIA_USE_TIMESHIFT", bUseTimeShift);
        outState.putBoolean(STATE_VIDEO_FULLSCREEN, bPlayerFullScreen);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Entering landscape during a YouTube-style fullscreen records the current coarse
        // orientation as the one whose later arrival unlocks rotation.
        if (bDelayingLockFullscreen && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOrientationLockFullscreen = mOrientation;
        }

        // Rotation toggles fullscreen only on phones outside ads, standalone and portrait-video
        // modes, and only when no orientation unlock is pending. The flag is set before the child
        // call so the fullscreen callbacks can see the change came from rotation. Only the first
        // existing child in the order Exo, YouTube, 360 is toggled, and the YouTube child needs an
        // initialised player.
        if (bUseAdsMode || bUseStandalonePlayer || bUsePortraitVideo
            || bDelayingLock || bDelayingLockFullscreen || DeviceUtils.isTablet(getActivity())) {
            // Do nothing
        } else {
            bMustToggleFullscreenOnRotate = true;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && bEnableAutoRotateGoToFullscreen) {
                if (mExoPlayerFragment != null) {
                    mExoPlayerFragment.setFullscreen(true);
                } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
                    mYoutubeFragment.setFullscreen(true);

                    // Lock orientation to landscape
                    DeviceUtils.lockDeviceOrientationLandscape(mAct);
                } else if (mPlayer360Fragment != null) {
                    mPlayer360Fragment.setFullscreen(true);
                }
            } else if (bEnableAutoRotateReturnFromFullscreen) {
                if (mExoPlayerFragment != null) {
                    mExoPlayerFragment.setFullscreen(false);
                } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
                    mYoutubeFragment.setFullscreen(false);
                    if (!isStandalonePlayer() && !DeviceUtils.isTablet(mAct)) {
                        // Lock device orientation
                        DeviceUtils.lockDeviceOrientation(mAct);
                    }
                } else if (mPlayer360Fragment != null) {
                    mPlayer360Fragment.setFullscreen(false);
                }
            }
        }
    }

    @Override
    public void showDebugInfo(String str) {
        if (str.startsWith("ERROR")) {
            Log.e(TAG, str);
        } else {
            Log.v(TAG, str);
        }
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mExoPlayerFragment != null) {
                if (mExoPlayerFragment.isConfigControlShown()) {
                    mExoPlayerFragment.toggleConfigControl();
                    return true;
                } else if (bPlayerFullScreen) {
                    if (!DeviceUtils.isTablet(getActivity())) {
                        // Pause when leaving fullscreen on a phone
                        mExoPlayerFragment.pause();
                    }

                    mExoPlayerFragment.setFullscreen(false, true);

                    return true;
                }
            } else if (bPlayerFullScreen && mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
                if (!DeviceUtils.isTablet(getActivity())) {
                    // Pause when leaving fullscreen on a phone
                    mYoutubeFragment.getPlayer().pause();
                }

                if (!isStandalonePlayer() && !DeviceUtils.isTablet(mAct)) {
                    // Lock device orientation
                    DeviceUtils.lockDeviceOrientation(mAct);
                }
                mYoutubeFragment.setFullscreen(false);

                return true;
            } else if (bPlayerFullScreen && mPlayer360Fragment != null) {
                if (!DeviceUtils.isTablet(getActivity())) {
                    // Pause when leaving fullscreen on a phone
                    mPlayer360Fragment.pause();
                }

                mPlayer360Fragment.setFullscreen(false);
                mPlayer360Fragment.handleOrientationChange();

                return true;
            } else if (mYoutubeFragment != null && !mYoutubeFragment.isInitializationComplete()) {
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mExoPlayerFragment != null) {
                 // Pass to media controller
                boolean result = mExoPlayerFragment.adjustVolume(keyCode);
                if (result) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Ignored in ads mode. The flag is updated before forwarding, so isFullscreen reflects the
     * request even when no child, or a YouTube child without an initialised player, received it.
     */
    public void setFullscreen(boolean bFullScreen) {
        if (bUseAdsMode) {
            // Do nothing
        } else {
            bPlayerFullScreen = bFullScreen;
            if (mExoPlayerFragment != null) {
                mExoPlayerFragment.setFullscreen(bFullScreen, true);
            } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
                mYoutubeFragment.setFullscreen(bFullScreen);
            } else if (mPlayer360Fragment != null) {
                mPlayer360Fragment.setFullscreen(bFullScreen);
            }
        }
    }

    /**
     * Reflects the last value set here or by the fullscreen callbacks; the child is not queried.
     */
    public boolean isFullscreen() {
        return bPlayerFullScreen;
    }

    /**
     * Asks the first existing child in the order Exo, YouTube, 360, and returns false when none
     * exists or the YouTube player is not ready.
     */
    public boolean isPlaying() {
        boolean playing = false;

        if (mExoPlayerFragment != null) {
            playing = mExoPlayerFragment.isPlaying();
        } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
            playing = mYoutubeFragment.getPlayer().isPlaying();
        } else if (mPlayer360Fragment != null) {
            playing = mPlayer360Fragment.isPlaying();
        }

        return playing;
    }

    /**
     * The state listener is told about play even when no child received the call.
     */
    public void start() {
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.start();
        } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
            mYoutubeFragment.getPlayer().play();
        } else if (mPlayer360Fragment != null) {
            mPlayer360Fragment.play();
        }

        if (mPlayerStateListener != null) {
            mPlayerStateListener.onPlayerPlay();
        }
    }

    /**
     * The YouTube branch pauses and rewinds to 0, while the 360 child is only paused and keeps its
     * position. The state listener gets onPlayerPause for stop just as for pause.
     */
    public void stop() {
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.stop();
        } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
            mYoutubeFragment.getPlayer().pause();
            mYoutubeFragment.getPlayer().seekToMillis(0);
        } else if (mPlayer360Fragment != null) {
            mPlayer360Fragment.pause();
        }

        if (mPlayerStateListener != null) {
            mPlayerStateListener.onPlayerPause();
        }
    }

    public void pause() {
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.pause();
        } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
            mYoutubeFragment.getPlayer().pause();
        } else if (mPlayer360Fragment != null) {
            mPlayer360Fragment.pause();
        }

        if (mPlayerStateListener != null) {
            mPlayerStateListener.onPlayerPause();
        }
    }

    /**
     * The YouTube value comes from its millisecond getter; the result is 0 with no child or no
     * ready YouTube player. The 360 child's value is narrowed to int by a cast.
     */
    public int getDuration() {
        int duration = 0;

        if (mExoPlayerFragment != null) {
            duration = mExoPlayerFragment.getDuration();
        } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
            duration = mYoutubeFragment.getPlayer().getDurationMillis();
        } else if (mPlayer360Fragment != null) {
            duration = (int) mPlayer360Fragment.getDuration();
        }

        return duration;
    }

    /**
     * Same child order and zero default as getDuration.
     */
    public int getCurrentPosition() {
        int position = 0;

        if (mExoPlayerFragment != null) {
            position = mExoPlayerFragment.getCurrentPosition();
        } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
            position = mYoutubeFragment.getPlayer().getCurrentTimeMillis();
        } else if (mPlayer360Fragment != null) {
            position = (int) mPlayer360Fragment.getCurrentPosition();
        }

        return position;
    }

    /**
     * positionMsec goes unchanged to the child; with no child or no ready YouTube player the call
     * does nothing.
     */
    public void seekTo(int positionMsec) {
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.seekTo(positionMsec);
        } else if (mYoutubeFragment != null && mYoutubeFragment.getPlayer() != null) {
            mYoutubeFragment.getPlayer().seekToMillis(positionMsec);
        } else if (mPlayer360Fragment != null) {
            mPlayer360Fragment.seekTo(positionMsec);
        }
    }

    /**
     * Read from the Exo child, not from mEpisodeHolder, so the result is null with any other child
     * or none.
     */
    public EpisodeHolder getEpisodeHolder() {
        if (mExoPlayerFragment == null) {
            return null;
        } else {
            return mExoPlayerFragment.getEpisodeHolder();
        }
    }

    /**
     * Only the Exo child receives title and control bar calls; with another child these do
     * nothing.
     */
    public void showTitleControlBars() {
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.showTitleControlBars();
        }
    }

    public void hideTitleControlBars() {
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.hideTitleControlBars();
        }
    }

    /**
     * getContext() is read at construction, so this must run after the fragment is attached, as it
     * does from onCreate. Each sensor reading goes to onOrientationChangedCallback.
     */
    private void setupOrientationListener() {
        mOrientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                onOrientationChangedCallback(orientation);
            }
        };
    }

    /**
     * Snaps raw degrees to a coarse orientation only inside 30-degree bands around 0, 90, 180 and
     * 270. Readings between bands, and the -1 the listener reports when the device lies flat, keep
     * the previous value. For example 280 gives landscape, 95 gives inverted landscape and 40
     * changes nothing. The band around 90 excludes 75 itself, while the others include their lower
     * edge.
     */
    private void onOrientationChangedCallback(int realDegree) {
        mOrientationRealDegree = realDegree;

        int oldOrientation = mOrientation;

        // Snap to an orientation when within 15 degrees of it
        if ((realDegree >= 345 || (realDegree >= 0 && realDegree < 15)) && mOrientation != ORIENTATION_PORTRAIT) {
            mOrientation = ORIENTATION_PORTRAIT;
        } else if (realDegree >= 165 && realDegree < 195 && mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
            mOrientation = ORIENTATION_PORTRAIT_INVERTED;
        } else if (realDegree >= 255 && realDegree < 285 && mOrientation != ORIENTATION_LANDSCAPE) {
            mOrientation = ORIENTATION_LANDSCAPE;
        } else if (realDegree > 75 && realDegree < 105 && mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
            mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
        }

        // The unlock fires only on an actual change into the recorded landscape orientation, while
        // a YouTube-style fullscreen is pending and no rotation-driven toggle is under way.
        // Clearing bDelayingLockFullscreen first stops repeat unlocks and lets
        // onConfigurationChanged toggle fullscreen on rotation again.
        if (!bUseAdsMode && bEnableAutoRotateReturnFromFullscreen) {
            if (oldOrientation != mOrientation && mOrientation == mOrientationLockFullscreen
                    && bDelayingLockFullscreen && !bMustToggleFullscreenOnRotate) {
                // Unlock orientation once the device reaches the fullscreen lock orientation
                bDelayingLockFullscreen = false;
                DeviceUtils.unlockDeviceOrientation(mAct);
            }
        }
    }

    /**
     * Last raw sensor degree, or -1 before any reading; shared by all instances.
     */
    public static int getCurrentOrientationRealDegree() {
        return mOrientationRealDegree;
    }

    /**
     * One of the private ORIENTATION_ values, so callers get an int from 0 to 3, or -1 before the
     * first snapped reading.
     */
    public static int getCurrentOrientationMode() {
        return mOrientation;
    }

    @Override
    public void onGoToFullscreen() {
        // Runs when a child enters fullscreen. On phones outside standalone and portrait-video
        // modes, rotation is not unlocked at once: under the YouTube policy a button-driven entry
        // waits for the device to reach landscape, while a rotation-driven entry, or the other
        // policy, posts an unlock after mDurationDelayingLockMSecs, 2000 by default. The posted
        // task rechecks the flags, since later calls may have changed them.
        if (bUseAdsMode) {
            // Do nothing
        } else {
            // Change fullscreen view => width = height = MATCH_PARENT
            if (mFullscreenListener != null) {
                mFullscreenListener.onGoToFullscreen();
            } else if (mVideoPlayerFrame != null) {
                ViewGroup.LayoutParams newParams = mVideoPlayerFrame.getLayoutParams();
                newParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                newParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoPlayerFrame.setLayoutParams(newParams);
            }

            bPlayerFullScreen = true;

            // Hide status bar
            if (getActivity() != null) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            if (!bUseStandalonePlayer && !bUsePortraitVideo && !DeviceUtils.isTablet(mAct)) {
                if (bUseUnlockFullscreenAsYoutube && !bMustToggleFullscreenOnRotate) {
                    bDelayingLockFullscreen = true;
                } else {
                    bDelayingLock = true;
                    // new Handler() binds to the calling thread's Looper, so this must be called
                    // on a thread that has one, such as the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bDelayingLock && !bDelayingLockFullscreen) {
                                bDelayingLock = false;
                                if (bEnableAutoRotateReturnFromFullscreen) {
                                    DeviceUtils.unlockDeviceOrientation(mAct);
                                }
                            }
                        }
                    }, mDurationDelayingLockMSecs);
                }
            }

            bMustToggleFullscreenOnRotate = false;
        }
    }

    @Override
    public void onReturnFromFullscreen() {
        if (bUseAdsMode) {
            // Do nothing
        } else {
            // Change normal view => height = width * 9/16
            if (mFullscreenListener != null) {
                mFullscreenListener.onReturnFromFullscreen();
            } else if (mVideoPlayerFrame != null && mAct != null) {
                // The multiplication happens before the division, so a 1080-pixel width gives 1080
                // * 9 / 16 = 607 with integer division; 9/16 alone would be 0 in int arithmetic.
                Display display = mAct.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                ViewGroup.LayoutParams newParams = mVideoPlayerFrame.getLayoutParams();
                newParams.width = outMetrics.widthPixels;
                newParams.height = outMetrics.widthPixels * 9/16;
                mVideoPlayerFrame.setLayoutParams(newParams);
            }

            bPlayerFullScreen = false;

            // Show status bar
            if (getActivity() != null) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Keep portrait orientation in tablet mode (fix portrait orientation)
            if (!bUseStandalonePlayer && !bUsePortraitVideo && DeviceUtils.isTablet(mAct)
                    && FrameworkManager.isEnableRotateOnLargeTablet()) {
                // On large tablets allowed to rotate, a portrait or inverted-portrait reading is
                // requested as the activity orientation; a landscape reading requests nothing.
                int orientation = getCurrentOrientationMode();
                if (orientation == ORIENTATION_PORTRAIT) {
                    mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ORIENTATION_PORTRAIT_INVERTED) {
                    mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            // Any pending YouTube-style unlock is cancelled and replaced by a timed unlock, which
            // here is gated by bEnableAutoRotateGoToFullscreen rather than the return flag.
            if (!bUseStandalonePlayer && !bUsePortraitVideo && (!DeviceUtils.isTablet(mAct) || FrameworkManager.isEnableRotateOnLargeTablet())) {
                bDelayingLock = true;
                bDelayingLockFullscreen = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bDelayingLock && !bDelayingLockFullscreen) {
                            bDelayingLock = false;
                            if (bEnableAutoRotateGoToFullscreen) {
                                DeviceUtils.unlockDeviceOrientation(mAct);
                            }
                        }
                    }
                }, mDurationDelayingLockMSecs);
            }

            bMustToggleFullscreenOnRotate = false;
        }
    }

    /**
     * Removes each existing child in its own transaction and nulls its field. Nothing happens when
     * the activity is missing or finishing, or on API 17 and above when it is destroyed, since
     * isDestroyed exists only from API 17; the fields then keep their old children.
     */
    private void releaseOldPlayerObjects() {
        if (mAct != null && !mAct.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (mAct.isDestroyed()) {
                    return;
                }
            }

            if (mExoPlayerFragment != null) {
                getChildFragmentManager().beginTransaction().remove(mExoPlayerFragment).commit();
                mExoPlayerFragment = null;
            }
            if (mYoutubeFragment != null) {
                getChildFragmentManager().beginTransaction().remove(mYoutubeFragment).commit();
                mYoutubeFragment = null;
            }
            if (mPlayer360Fragment != null) {
                getChildFragmentManager().beginTransaction().remove(mPlayer360Fragment).commit();
                mPlayer360Fragment = null;
            }
        }
    }

    /**
     * Plays the media read in onActivityCreated. The local flag hides the field of the same name:
     * it is true only when the decoder preference is software, and
     * playVideoWithSuitablePlayerFragment then stores it into the field. The capability list is
     * only checked for logging.
     */
    public void doPlayVDO() {
        boolean bForceUseSoftwareDecoder = false;

        // Decoder type 2: software decoder
        if (FrameworkManager.getPrefDecoderType() == FrameworkManager.PREF_EXO_DECODER_SW) {
            bForceUseSoftwareDecoder = true;
        } else {
            if (FrameworkManager.getXmlCapabilityList() == null
                    || FrameworkManager.getXmlCapabilityList().tags("phone_item") == null) {
                Log.w(TAG, "CapabilityList : NULL, select suitable video size with fixed code");
            } else {
                Log.v(TAG, "CapabilityList : OK, check suitable video size from the list");
            }
        }

        playVideoWithSuitablePlayerFragment(mMediaUrl, mMediaType,
                mTitle, bForceUseSoftwareDecoder);
    }

    /**
     * Same as doPlayVDO() but for a given URL, type and title; these are not written to the
     * fragment's fields, so saved state still holds the earlier media.
     */
    public void doPlayVDO(String url, int mediaType, String title) {
        boolean bForceUseSoftwareDecoder = false;

        // Decoder type 2: software decoder
        if (FrameworkManager.getPrefDecoderType() == FrameworkManager.PREF_EXO_DECODER_SW) {
            bForceUseSoftwareDecoder = true;
        } else {
            if (FrameworkManager.getXmlCapabilityList() == null
                    || FrameworkManager.getXmlCapabilityList().tags("phone_item") == null) {
                Log.w(TAG, "CapabilityList : NULL, select suitable video size with fixed code");
            } else {
                Log.v(TAG, "CapabilityList : OK, check suitable video size from the list");
            }
        }

        playVideoWithSuitablePlayerFragment(url, mediaType, title, bForceUseSoftwareDecoder);
    }

    /**
     * The type is fixed to YouTube, so the tag URL always takes the YouTube branch, and the
     * non-empty ad URL selects the two-argument YouTube factory.
     */
    public void playYoutubeVideoWithAds(String tagUrl, String adUrl, String title) {
        playVideoWithSuitablePlayerFragment(tagUrl, adUrl, VideoItem.TYPE_YOUTUBE,
                title, false);
    }

    /**
     * Plain playback with an empty ad URL, which selects the one-argument YouTube factory.
     */
    private void playVideoWithSuitablePlayerFragment(String url, int mediaType,
                                                     String title, boolean bForceUseSoftwareDecoder) {
        playVideoWithSuitablePlayerFragment(url, "", mediaType, title,
                bForceUseSoftwareDecoder);
    }

    private void playVideoWithSuitablePlayerFragment(String url, String adUrl, int mediaType,
                                                     String title, boolean bForceUseSoftwareDecoder) {
        // Central play path. It unlocks rotation on phones so rotating can drive fullscreen,
        // requests permanent music audio focus with no change listener, stores the decoder flag
        // and resolves the media type, then builds one child for it and commits it into
        // video_view. An unknown type, or a URL equal to the null text, shows a toast and leaves
        // existing children in place.
        if (!bUseAdsMode && !bUseStandalonePlayer && !bUsePortraitVideo
                && mAct != null && !DeviceUtils.isTablet(mAct) && bEnableAutoRotateGoToFullscreen) {
            // Unlock device orientation
            DeviceUtils.unlockDeviceOrientation(mAct);
        }

        // Request audio focus for playback
        if (mAct != null) {
            AudioManager audioManager = (AudioManager) mAct.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null,
                    // Use the music stream
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        setForceUseSoftwareDecoder(bForceUseSoftwareDecoder);

        // Only a type of -1 is guessed from the URL; other values are kept as given.
        if (mediaType == PLAYER_TYPE_UNKNOWN) {
            mediaType = VideoItem.guessVideoType(url);
        }

        String mediaTitle;
        // url must not be null here, since trim is called on it before any check.
        url = url.trim();
        if (url.contains(YOUTUBE_URL_PREFIX_WATCH)
                || url.contains(YOUTUBE_URL_PREFIX_EMBED)
                || url.contains(YOUTUBE_URL_PREFIX_SHARE)) {
            // Youtube share link
            url = url.replace(YOUTUBE_URL_PREFIX_WATCH, "")
                    .replace(YOUTUBE_URL_PREFIX_EMBED, "")
                    .replace(YOUTUBE_URL_PREFIX_SHARE, "");

            // The caller's title is replaced by a fixed one for any URL matching a YouTube prefix.
            mediaTitle = "Youtube Video";
            mediaType = VideoItem.TYPE_YOUTUBE;
        } else {
            mediaTitle = title;
        }

        mLastVideoItem = new VideoItem(mediaTitle, url, mediaType);

        if (mediaType == VideoItem.TYPE_YOUTUBE) {
            releaseOldPlayerObjects();

            // Pre-process youtube video id
            String videoId = url.trim();
            // A bare id does not start with http and skips the replacements; only the split
            // applies to it.
            if (videoId.startsWith("http")) {
                videoId = videoId.replace(YOUTUBE_URL_PREFIX_WATCH, "")
                        .replace(YOUTUBE_URL_PREFIX_EMBED, "")
                        .replace(YOUTUBE_URL_PREFIX_SHARE, "");
            }
            // Index 0 keeps the text before the first ? or &, so an id followed by &t=10 loses
            // that parameter.
            videoId = videoId.split("[?&]")[0];

            if (adUrl.isEmpty()) {
                mYoutubeFragment = MediaPlayerYouTubeFragment.newInstance(videoId);
            } else {
                mYoutubeFragment = MediaPlayerYouTubeFragment.newInstance(videoId, adUrl);
            }

            // The YouTube child reports fullscreen changes to this fragment; the state listener is
            // forwarded only when set, and the mode flags are applied before the commit.
            mYoutubeFragment.setFullscreenListener(this);
            if (mPlayerStateListener != null) {
                mYoutubeFragment.setPlayerStateListener(mPlayerStateListener);
            }
            if (bUseAdsMode) {
                mYoutubeFragment.setUseAdsVideoMode();
            }
            if (bUseChromelessMode) {
                mYoutubeFragment.setUseChromelessMode();
            }
            if (bUseMinimalMode) {
                mYoutubeFragment.setUseMinimalMode();
            }

            // commit only schedules the transaction, so the child is attached later, not when this
            // method returns.
            getChildFragmentManager().beginTransaction().replace(R.id.video_view, mYoutubeFragment).commit();
        } else if (mediaType == PLAYER_TYPE_360DEGREE) {
            releaseOldPlayerObjects();

            // Expiry is now plus one hour, in whole seconds: at 1,000,000 ms it is (1,000,000 +
            // 3,600,000) / 1000 = 4600.
            long timeStamp = (System.currentTimeMillis() + EXP_HLS_MSECS) / 1000;
            String exp = Long.toString(timeStamp);
            String md5 = BaseUtils.md5(CDN_SECRET + exp);

            // The Base64 text is made URL-safe by hand: '+' becomes '-', '/' becomes '_', and '='
            // padding is dropped. Base64.NO_WRAP adds no line breaks, so none end up in the
            // token.
            byte[] encoded = Base64.encode(md5.getBytes(), Base64.NO_WRAP);
            md5 = new String(encoded);
            md5 = md5.replace("+", "-");
            md5 = md5.replace("/", "_");
            md5 = md5.replace("=", "");

            // A URL ending in neither .m3u8 nor .mp4 gets /video.mp4 appended, and then ends in
            // .mp4, so it receives no CDN parameters below.
            if (!url.endsWith(".m3u8") && !url.endsWith(".mp4")) {
                url += "/video.mp4";
            }
            String playUrl = url;

            // Only .m3u8 URLs on the CDN host are signed. Here the parameters always begin with ?,
            // unlike the Exo branch, which picks ? or & from the URL; memberid is sent only in
            // this branch.
            if (url.contains("media-cdn.example") && url.endsWith(".m3u8")) {
                // Add CDN parameters to HLS url
                playUrl += "?md5=" + md5;
                playUrl += "&expires=" + exp;
                playUrl += "&memberid=0";
                playUrl += "&os=" + "android";
                playUrl += "&version=" + Build.VERSION.RELEASE;
                playUrl += "&hwcode=" + Build.HARDWARE + "_" + Build.MODEL;
            }

            try {
                // mPlayer360Fragment is assigned before the commit, so a commit that throws leaves
                // it set without the listeners and modes applied below.
                mPlayer360Fragment = MediaPlayer360DegreeFragment.newInstance(playUrl, mediaTitle);
                getChildFragmentManager().beginTransaction().replace(R.id.video_view, mPlayer360Fragment).commit();
            } catch (Exception e) {
                BaseUtils.showNotifyToast(mAct, R.string.msg_streaming_unsupport);
                return;
            }

            // If creating or committing the 360 fragment throws, a toast is shown and setup
            // stops there.
            mPlayer360Fragment.setFullscreenListener(this);
            if (mPlayerStateListener != null) {
                mPlayer360Fragment.setPlayerStateListener(mPlayerStateListener);
            }
            if (bUseAdsMode) {
                mPlayer360Fragment.setUseAdsVideoMode();
            }
            if (bUseChromelessMode) {
                mPlayer360Fragment.setUseChromelessMode();
            }
            if (bUseMinimalMode) {
                mPlayer360Fragment.setUseMinimalMode();
            }
        } else if (mediaType == PLAYER_TYPE_UNKNOWN) {
            BaseUtils.showNotifyToast(mAct, R.string.msg_can_not_play_vdo);
        } else {
            // compareTo returns 0 only for equal strings, so only the exact text null is turned
            // away here.
            if (url != null && url.compareTo(NULL_STR) != 0) {
                releaseOldPlayerObjects();

                // Add CDN parameters if HLS
                long timeStamp = (System.currentTimeMillis() + EXP_HLS_MSECS) / 1000;
                String exp = Long.toString(timeStamp);
                String md5 = BaseUtils.md5(CDN_SECRET + exp);

                byte[] encoded = Base64.encode(md5.getBytes(), Base64.NO_WRAP);
                md5 = new String(encoded);
                md5 = md5.replace("+", "-");
                md5 = md5.replace("/", "_");
                md5 = md5.replace("=", "");

                String playUrl = url;
                if (url.contains("media-cdn.example") && url.endsWith(".m3u8")) {
                    // Add CDN parameters to HLS url
                    playUrl += (url.contains("?")) ? "&" : "?";
                    playUrl += "md5=" + md5;
                    playUrl += "&expires=" + exp;
                    playUrl += "&os=" + "android";
                    playUrl += "&version=" + Build.VERSION.RELEASE;
                    playUrl += "&hwcode=" +  Build.HARDWARE + "_" + Build.MODEL;
                }

                // The decoder flag and a video size limit from the capability list are fixed at
                // construction; a lower screen-based limit may still be set below.
                mExoPlayerFragment = MediaPlayerExoFragment.newInstance(playUrl,
                        mediaTitle, "", mediaType, null, false,
                        StreamUtils.getVideoSizeLimit(FrameworkManager.getXmlCapabilityList()),
                        bForceUseSoftwareDecoder);
                // Listeners and stored preferences are attached before the child is committed.
                setExoPlayerListeners();
                setExoPlayerPreference();
                // Standalone takes priority; live-only and time-shift skip
                // setModeDefaultPlayerMode, and their own setters below configure the child
                // instead.
                if (bUseStandalonePlayer) {
                    mExoPlayerFragment.setModeStandalonePlayer();
                } else if (bUseLiveOnly || bUseTimeShift) {
                    // Do nothing: fix code for live
                } else {
                    // Normal on-demand mode
                    mExoPlayerFragment.setModeDefaultPlayerMode();
                }

                if (bUsePortraitVideo) {
                    mExoPlayerFragment.setUsePortraitVideo();
                }
                if (bUseLiveOnly) {
                    mExoPlayerFragment.setUseLiveOnly();
                }
                if (bUseTimeShift) {
                    mExoPlayerFragment.setUseTimeShift();
                }
                if (bUseAdsMode) {
                    mExoPlayerFragment.setUseAdsVideoMode();
                }
                if (bUseBasicMode) {
                    mExoPlayerFragment.setUseBasicMode();
                }
                if (bUseChromelessMode) {
                    mExoPlayerFragment.setUseChromelessMode();
                }
                if (bUseMinimalMode) {
                    mExoPlayerFragment.setUseMinimalMode();
                }

                // Settings stored by this class's setters are replayed onto the fresh child, which
                // was created without them.
                mExoPlayerFragment.setEnableMediaController(bEnableMediaController);
                mExoPlayerFragment.setEnableOverlayControl(bEnableOverlayControl);
                mExoPlayerFragment.setEnableAutoRotateFullscreen(bEnableAutoRotateGoToFullscreen,
                        bEnableAutoRotateReturnFromFullscreen);
                mExoPlayerFragment.setHideConfigMenuAfterSelected(bHideConfigMenuAfterSelected);

                mExoPlayerFragment.setVideoScale(mVideoScale);
                mExoPlayerFragment.setVideoRotation(mVideoRotation);

                mExoPlayerFragment.setTitleFont(mTitleTypeface, mTitleFontSizeSP);

                if (bEnableTitleOverwrite) {
                    mExoPlayerFragment.setShowVideoTitle(bEnableTitle);
                }

                // A screen size cap is applied only when software decoding was forced by something
                // other than the preference, and the suitable decoder type is hardware. It only ever
                // lowers the preferred limit, never raises it.
                if (bForceUseSoftwareDecoder
                        && FrameworkManager.getPrefDecoderType() != FrameworkManager.PREF_EXO_DECODER_SW
                        && StreamUtils.getSuitableDecoderType() == StreamUtils.DECODER_TYPE_HW) {
                    // Limit video size by screen size (software codec)
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // The shorter side is used, so the cap does not depend on rotation. For
                    // example, a 1280x720 screen gives 720, which maps to the 480P limit.
                    int deviceWidth = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
                    int limit;
                    if (deviceWidth <= 480) {
                        limit = FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_360P;
                    } else if (deviceWidth <= 720) {
                        limit = FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_480P;
                    } else if (deviceWidth <= 800) {
                        limit = FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_540P;
                    } else {
                        limit = FrameworkManager.PREF_EXO_VIDEO_SIZE_UNLIMIT;
                    }

                    // Compared with the preferred limit read from FrameworkManager, not with the
                    // limit passed to the factory above.
                    if (limit < FrameworkManager.getPrefVideoSizeLimit()) {
                        mExoPlayerFragment.setVideoSizeLimit(limit);
                    }
                }

                // Every setting is applied before this commit, and commit only schedules the
                // transaction.
                getChildFragmentManager().beginTransaction().replace(R.id.video_view, mExoPlayerFragment).commit();
            } else {
                BaseUtils.showNotifyToast(mAct, R.string.msg_can_not_play_vdo);
            }
        }
    }

    private void setExoPlayerListeners() {
        // Always makes this fragment the Exo child's fullscreen listener, forwards the UI control
        // listener even when null, and forwards the others only when set. With no state listener,
        // a logging listener is installed whose error callback logs at error level because its
        // message starts with ERROR.
        if (mExoPlayerFragment == null) {
            return;
        }

        mExoPlayerFragment.setFullscreenListener(this);
        mExoPlayerFragment.setUIControlListener(mUIControlListener);
        if (mEpgListener != null) {
            mExoPlayerFragment.setEpgListener(mEpgListener);
        }
        if (mCommentListener != null) {
            mExoPlayerFragment.setCommentListener(mCommentListener);
        }
        if (mRemoteListener != null) {
            mExoPlayerFragment.setRemoteListener(mRemoteListener);
        }
        if (mShareListener != null) {
            mExoPlayerFragment.setShareListener(mShareListener);
        }
        if (mPlayerPrevNextListener != null) {
            mExoPlayerFragment.setPlayerPrevNextListener(mPlayerPrevNextListener);
        }
        if (mPlayerStateListener != null) {
            mExoPlayerFragment.setPlayerStateListener(mPlayerStateListener);
        } else {
            mExoPlayerFragment.setPlayerStateListener(new PlayerControlListener.PlayerStateListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

                @Override
                public void onPlayerError(Exception e) {
                    showDebugInfo("ERROR");
                }

                @Override
                public void onPlayerPause() {
                    showDebugInfo("PAUSED");
                }

                @Override
                public void onPlayerPlay() {
                    showDebugInfo("PLAY");
                }

                @Override
                public void onVideoSizeChanged(int width, int height, final int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
            });
        }
    }

    //for ExoPlayer only!!!
    public void setExoPlayerPreference() {
        // Does nothing before an Exo child exists; playVideoWithSuitablePlayerFragment calls it
        // for each new Exo child.
        if (mExoPlayerFragment == null) {
            return;
        }
        mExoPlayerFragment.setExoPlayerPreference();
    }

    /**
     * Every play request overwrites this from the decoder preference, so a direct call lasts only
     * until the next play.
     */
    public void setForceUseSoftwareDecoder(boolean bForceUseSoftwareDecoder) {
        this.bForceUseSoftwareDecoder = bForceUseSoftwareDecoder;
    }

    public boolean getForceUseSoftwareDecoder() {
        return bForceUseSoftwareDecoder;
    }

    /**
     * The listener setters only store the value. Stored listeners reach a child when the next one
     * is created, while the fullscreen listener is used at once by this fragment's own fullscreen
     * callbacks.
     */
    public void setUIControlListener(PlayerControlListener.UIControlListener uiControlListener) {
        mUIControlListener = uiControlListener;
    }

    public void setFullscreenListener(PlayerControlListener.FullscreenListener fullscreenListener) {
        mFullscreenListener = fullscreenListener;
    }

    public void setPlayerStateListener(PlayerControlListener.PlayerStateListener playerStateListener) {
        mPlayerStateListener = playerStateListener;
    }

    public void setPlayerPrevNextListener(PlayerControlListener.PlayerPrevNextListener playerPrevNextListener) {
        mPlayerPrevNextListener = playerPrevNextListener;
    }

    public void setEpgListener(PlayerControlListener.EpgListener epgListener) {
        mEpgListener = epgListener;
    }

    public void setShareListener(PlayerControlListener.ShareListener shareListener) {
        mShareListener = shareListener;
    }

    public void setCommentListener(PlayerControlListener.CommentListener commentListener) {
        mCommentListener = commentListener;
    }

    public void setRemoteListener(PlayerControlListener.RemoteListener remoteListener) {
        mRemoteListener = remoteListener;
    }

    public void setCommentIcon(int drawableId) {
        // Icons go straight to the current Exo child and are not stored, so they are lost when a
        // new child replaces it.
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setCommentIcon(drawableId);
        }
    }

    public void setRemoteIcon(int drawableId) {
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setRemoteIcon(drawableId);
        }
    }

    public void setTitleFont(Typeface typeface) {
        // Passes size 0; the font is only stored and reaches the next Exo child, not the current
        // one.
        setTitleFont(typeface, 0);
    }

    public void setTitleFont(Typeface typeface, int pixelSizeSP) {
        mTitleTypeface = typeface;
        mTitleFontSizeSP = pixelSizeSP;
    }

    public void setShowVideoTitle(boolean bEnableTitle) {
        // Also marks the title flag as set, so every later Exo child receives it too.
        bEnableTitleOverwrite = true;
        this.bEnableTitle = bEnableTitle;
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setShowVideoTitle(bEnableTitle);
        }
    }

    public void setShowDebugPanel(boolean bShowDebug) {
        // Not stored; applies only to the current Exo child.
        if (mExoPlayerFragment == null) {
            return;
        }
        mExoPlayerFragment.setShowDebugPanel(bShowDebug);
    }

    public void setEnableMediaController(boolean bEnableMediaController) {
        // Setters of this form store the value for future children and forward it to the current
        // Exo child when one exists.
        this.bEnableMediaController = bEnableMediaController;
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setEnableMediaController(bEnableMediaController);
        }
    }

    public void setEnableOverlayControl(boolean bEnableOverlayControl) {
        this.bEnableOverlayControl = bEnableOverlayControl;
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setEnableOverlayControl(bEnableOverlayControl);
        }
    }

    // Sets both the media controller and the overlay control
    public void setEnableMediaControls(boolean bEnableMediaController) {
        this.bEnableMediaController = bEnableMediaController;
        this.bEnableOverlayControl = bEnableMediaController;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setEnableMediaControls(bEnableMediaController);
        }
    }

    public void setEnableAutoRotateFullscreen(boolean bEnableGoToFullscreen, boolean bEnableReturnFromFullscreen) {
        // Both flags also gate the rotation-driven toggles in onConfigurationChanged and the
        // posted unlocks in the fullscreen callbacks.
        bEnableAutoRotateGoToFullscreen = bEnableGoToFullscreen;
        bEnableAutoRotateReturnFromFullscreen = bEnableReturnFromFullscreen;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setEnableAutoRotateFullscreen(
                    bEnableGoToFullscreen,
                    bEnableReturnFromFullscreen);
        }
    }

    public void setHideConfigMenuAfterSelected(boolean bHideMenu) {
        bHideConfigMenuAfterSelected = bHideMenu;
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setHideConfigMenuAfterSelected(bHideMenu);
        }
    }

    public void setVideoAspectRatioMode(int videoScaleMode) {
        // Not stored, so a new child does not receive it.
        if (mExoPlayerFragment == null) {
            return;
        }
        mExoPlayerFragment.setVideoAspectRatioMode(videoScaleMode);
    }

    public void setModeDefaultPlayerMode() {
        // Clears every mode flag except portrait video and basic mode, and turns the title flag
        // on; bEnableTitle reaches a child only once setShowVideoTitle has set the overwrite flag.
        // Forwarded to Exo and YouTube children, not to the 360 child.
        bUseLiveOnly = false;
        bUseTimeShift = false;
        bUseAdsMode = false;
        bUseChromelessMode = false;
        bUseMinimalMode = false;
        bUseStandalonePlayer = false;
        bEnableTitle = true;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setModeDefaultPlayerMode();
        }
        if (mYoutubeFragment != null) {
            mYoutubeFragment.setModeDefaultPlayerMode();
        }
    }

    public void setModeStandalonePlayer() {
        // Only setModeDefaultPlayerMode clears this flag again.
        bUseStandalonePlayer = true;
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setModeStandalonePlayer();
        }
    }

    public void setUsePortraitVideo() {
        // No method of this class clears this flag once set.
        bUsePortraitVideo = true;
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setUsePortraitVideo();
        }
    }

    public void setUseLiveOnly() {
        bUseLiveOnly = true;
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setUseLiveOnly();
        }
    }

    public void setUseChromelessMode() {
        // Only the first existing child in the order Exo, YouTube, 360 is told; the flag also
        // reaches whichever child is created next.
        bUseChromelessMode = true;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setUseChromelessMode();
        } else if (mYoutubeFragment != null) {
            mYoutubeFragment.setUseChromelessMode();
        } else if (mPlayer360Fragment != null) {
            mPlayer360Fragment.setUseChromelessMode();
        }
    }

    public void setUseBasicMode() {
        // Only Exo children receive basic mode; no method of this class clears it.
        bUseBasicMode = true;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setUseBasicMode();
        }
    }

    public void setUseMinimalMode() {
        bUseMinimalMode = true;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setUseMinimalMode();
        } else if (mYoutubeFragment != null) {
            mYoutubeFragment.setUseMinimalMode();
        } else if (mPlayer360Fragment != null) {
            mPlayer360Fragment.setUseMinimalMode();
        }
    }

    public void setUseAdsVideoMode() {
        // Ads mode also turns off this fragment's fullscreen handling and the rotation-driven
        // toggles.
        bUseAdsMode = true;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setUseAdsVideoMode();
        } else if (mYoutubeFragment != null) {
            mYoutubeFragment.setUseAdsVideoMode();
        } else if (mPlayer360Fragment != null) {
            mPlayer360Fragment.setUseAdsVideoMode();
        }
    }

    public void setVideoRotation(int videoRotation) {
        mVideoRotation = videoRotation;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setVideoRotation(videoRotation);
        }
    }

    public void setVideoScale(float videoScale) {
        mVideoScale = videoScale;

        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setVideoScale(videoScale);
        }
    }

    public void setUseTimeShift() {
        bUseTimeShift = true;
        if (mExoPlayerFragment != null) {
            mExoPlayerFragment.setUseTimeShift();
        }
    }

    public void setDurationDelayingLock(int seconds) {
        // 2 seconds (default)
        mDurationDelayingLockMSecs = seconds * 1000;
    }

    public void setUseYoutubePolicyForToggleFullscreen(boolean bState) {
        // True makes a button-driven fullscreen wait for the device to reach landscape before
        // unlocking rotation; false uses the timed unlock.
        bUseUnlockFullscreenAsYoutube = bState;
    }

    public boolean isMediaControllerEnabled() {
        // Falls back to the stored flag when there is no Exo child.
        if (mExoPlayerFragment == null) {
            return bEnableMediaController;
        }
        return mExoPlayerFragment.isMediaControllerEnabled();
    }

    public boolean isOverlayControlEnabled() {
        if (mExoPlayerFragment == null) {
            return bEnableOverlayControl;
        }
        return mExoPlayerFragment.isOverlayControlEnabled();
    }

    public boolean isStandalonePlayer() {
        // Reads the Exo child, not bUseStandalonePlayer, so it returns false with no Exo child
        // even after setModeStandalonePlayer.
        if (mExoPlayerFragment == null) {
            return false;
        } else {
            return mExoPlayerFragment.isStandalonePlayer();
        }
    }

    public boolean isUsePortraitVideo() {
        // This and the two getters below return false with no Exo child, whatever was set on this
        // fragment.
        if (mExoPlayerFragment == null) {
            return false;
        } else {
            return mExoPlayerFragment.isUsePortraitVideo();
        }
    }

    public boolean isUseLiveOnly() {
        if (mExoPlayerFragment == null) {
            return false;
        } else {
            return mExoPlayerFragment.isUseLiveOnly();
        }
    }

    public boolean isUseTimeShiftOfMCB() {
        if (mExoPlayerFragment == null) {
            return false;
        } else {
            return mExoPlayerFragment.isUseTimeShiftOfMCB();
        }
    }

    public int getVideoRotation() {
        // Without an Exo child these return rotation 0 and scale 1.0, matching the field defaults.
        return (mExoPlayerFragment != null) ? mExoPlayerFragment.getVideoRotation() : 0;
    }

    public float getVideoScale() {
        return (mExoPlayerFragment != null) ? mExoPlayerFragment.getVideoScale() : 1.0f;
    }

    public int getChildPlayerType() {
        // Unlike the playback forwarders, this does not require the YouTube player to be
        // initialised.
        int playerType = PLAYER_TYPE_UNKNOWN;

        if (mExoPlayerFragment != null) {
            playerType = PLAYER_TYPE_EXO;
        } else if (mYoutubeFragment != null) {
            playerType = PLAYER_TYPE_YOUTUBE;
        } else if (mPlayer360Fragment != null) {
            playerType = PLAYER_TYPE_360DEGREE;
        }

        return playerType;
    }

    public final Fragment getChildPlayerFragment() {
        // Null when no child has been created or all were released.
        if (mExoPlayerFragment != null) {
            return mExoPlayerFragment;
        } else if (mYoutubeFragment != null) {
            return mYoutubeFragment;
        } else if (mPlayer360Fragment != null) {
            return mPlayer360Fragment;
        }

        return null;
    }

    public int getExoPlayerVideoSurfaceType() {
        // Tells callers which of the two view getters below returns the view in use.
        if (mExoPlayerFragment != null) {
            return (mExoPlayerFragment.isVideoUseTextureView()) ? VIDEO_SURFACE_TEXTURE_VIEW : VIDEO_SURFACE_SURFACE_VIEW;
        }

        return VIDEO_SURFACE_UNKNOWN;
    }

    public final SurfaceView getExoPlayerSurfaceView() {
        if (mExoPlayerFragment != null) {
            return mExoPlayerFragment.getPlayerSurfaceView();
        }

        return null;
    }

    public final TextureView getExoPlayerTextureView() {
        if (mExoPlayerFragment != null) {
            return mExoPlayerFragment.getPlayerTextureView();
        }

        return null;
    }

    public final Bitmap getExoPlayerVideoBitmap() {
        // Null without an Exo child; otherwise whatever the child returns.
        if (mExoPlayerFragment != null) {
            return mExoPlayerFragment.getVideoBitmap();
        }

        return null;
    }
}
