/*
 * Plays one media URL in an ExoPlayer-based player and surrounds it with a title bar, overlay
 * buttons, a volume bar, a track menu and a custom controller that calls back here for play,
 * pause, seek and fullscreen. onActivityCreated fills the media fields from saved state or
 * arguments. initializePlayer builds the player and media source and releasePlayer tears it down,
 * in onStart/onStop above API 23 and in onResume/onPause otherwise. Player callbacks then restore
 * the position once per preparation, recover from errors and refresh the track menu. Catch-up
 * extension and time-shift work by forming a new URL and rebuilding the player.
 */
package net.evvotec.lib.media;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.CommonDebugInterface;
import net.evvotec.lib.media.exoplayer2.EventLogger;
import net.evvotec.lib.media.exoplayer2.TCAdaptiveTrackSelection;
import net.evvotec.lib.media.exoplayer2.TCExoPlayer;
import net.evvotec.lib.media.exoplayer2.TCExoPlayerFactory;
import net.evvotec.lib.media.exoplayer2.TCExoPlayerView;
import net.evvotec.lib.media.exoplayer2.TCRenderersFactory;
import net.evvotec.lib.media.exoplayer2.TCTrackSelectionHelper;
import net.evvotec.lib.media.exoplayer2.TCTrackSelector;
import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegDecoderException;
import net.evvotec.lib.media.util.BaseUtils;
import net.evvotec.lib.media.util.DeviceUtils;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.lib.media.util.StreamUtils;
import net.evvotec.lib.media.widget.VerticalSeekBar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own player event listener, media source listener, video listener, click handler and
 * the CustomMediaPlayerControl that the controller view queries, so most state lives in fields
 * shared across these callbacks.
 */
public class MediaPlayerExoFragment extends Fragment
        implements View.OnClickListener,
        MediaSourceEventListener,
        Player.EventListener,
        SimpleExoPlayer.VideoListener,
        CustomVideoControllerView.CustomMediaPlayerControl,
        PlayerControlListener.PlayerBackwardForwardListener,
        PlayerControlListener.PlayerPrevNextListener,
        PlaybackControlView.VisibilityListener
{
    public static final String TAG = "ExoPlayerFragment";

    public static final String DRM_SCHEME_EXTRA = "drm_scheme";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String DRM_MULTI_SESSION = "drm_multi_session";
    /**
     * Read from the hosting activity's intent, not from the fragment arguments, on every
     * initializePlayer call; a non-null value wraps the media source with an ads source.
     */
    public static final String AD_TAG_URI_EXTRA = "ad_tag_uri";
    public static final String ACTION_VIEW = "net.evvotec.app.demoexoplayer2.action.VIEW";
    public static final String EXTENSION_EXTRA = "extension";
    public static final String ACTION_VIEW_LIST =
            "net.evvotec.app.demoexoplayer2.action.VIEW_LIST";
    public static final String URI_LIST_EXTRA = "uri_list";
    public static final String EXTENSION_LIST_EXTRA = "extension_list";

    /**
     * Keys shared by the newInstance arguments and onSaveInstanceState. onSaveInstanceState writes
     * neither the media type nor the time-shift flag, so after a restore those read back as
     * TYPE_UNKNOWN and false.
     */
    public static final String EXTRAS_MEDIA_TITLE = "EXTRAS_MEDIA_TITLE";
    public static final String EXTRAS_MEDIA_ID = "EXTRAS_MEDIA_ID";
    public static final String EXTRAS_MEDIA_EPISODE_HOLDER = "EXTRAS_MEDIA_EPISODE_HOLDER";
    public static final String EXTRAS_MEDIA_URL = "EXTRAS_MEDIA_URL";
    public static final String EXTRAS_MEDIA_TYPE = "EXTRAS_MEDIA_TYPE";
    public static final String EXTRAS_MEDIA_POSITION = "EXTRAS_MEDIA_POSITION";
    public static final String EXTRAS_MEDIA_PLAYING = "EXTRAS_MEDIA_PLAYING";
    public static final String EXTRAS_FULL_SCREEN = "EXTRAS_FULL_SCREEN";
    public static final String EXTRAS_MEDIA_USE_TIMESHIFT = "EXTRAS_MEDIA_USE_TIMESHIFT";
    public static final String EXTRAS_VIDEO_SIZE_LIMIT = "EXTRAS_VIDEO_SIZE_LIMIT";
    public static final String EXTRAS_FORCE_SOFTWARE_DECODER = "EXTRAS_FORCE_SOFTWARE_DECODER";

    /**
     * Step size in milliseconds for the forward and backward buttons: 10 × 60 × 1000 = 600,000 ms.
     */
    public static final int DURATION_PLAYER_SKIP_10MINS = 10 * 60 * 1000;
    /**
     * Counted in seconds, not milliseconds; passed to delayHideTitleControlBars after playback
     * starts or resumes and after volume or seek interactions.
     */
    public static final int secHideTitleControlBars = 3;    // default time out to Hide Controlbars

    /**
     * One manager shared by every instance; the static block at the end sets its policy, and
     * onCreate installs it as the default cookie handler.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    /**
     * Added to a track's index within its group to form the key_track_type tag of its menu button,
     * which keeps real tracks apart from the 0 used by the Off/Auto button. Track 0 gets tag 2,
     * track 3 gets tag 5.
     */
    private static final int CONFIG_MENU_OFFSET = 2;
    /**
     * Shared by all instances; it feeds the media data source factory and the adaptive track
     * selection factory, so the same meter object serves every player this class builds.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER =
            new DefaultBandwidthMeter();

    private static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    private static final boolean VIDEO_USE_TEXTURE_SURFACE = true;

    private boolean bEnableBackwardForward10Mins = true;
    private boolean bEnablePrevNext = false;
    private boolean bEnableTitle = false;
    private boolean bEnableAutoRotateGoToFullscreen = true;
    private boolean bEnableAutoRotateReturnFromFullscreen = true;
    private boolean bEnableMediaController = true;
    private boolean bEnableOverlayControl = true;
    private boolean bHideConfigMenuAfterSelected = true;
    private boolean bUseAdsMode = false;
    private boolean bUseChromelessMode = false;
    private boolean bUseBasicMode = false;
    private boolean bUseMinimalMode = false;
    private boolean bUseLiveOnly = false;
    private boolean bUseTimeShiftMCB = false;
    private boolean bUseStandalonePlayer = false;
    private boolean bUsePortraitVideo = false;
    /**
     * Set by both catch-up extenders before they rebuild the player. onReadyPrepared clears it and
     * shows a toast; onPlayerError clears it and rolls back to the URL, duration and play state
     * saved in the three fields below.
     */
    private boolean bTryExtendCatchup = false;
    private boolean bSavedStatePlayingBeforeTryExtendCatchup = false;
    private int mMediaDurationBeforeTryExtendCatchup = 0;
    private String mMediaUrlBeforeTryExtendCatchup = "";
    /**
     * Set by pause when an API live stream is paused at its live edge. start then reloads the same
     * URL in a new player instead of resuming the old one.
     */
    private boolean bLivePausedWhileActivityActive = false;
    /**
     * Backs isFullScreen; setFullscreen writes it before rotating, and the aspect-ratio checks
     * read it.
     */
    private boolean mSavedFullScreen = false;
    private boolean mSavedStatePlaying = true;
    /**
     * Position in milliseconds to seek to when the next preparation reaches READY; onPause stores
     * it and onReadyPrepared uses it.
     */
    private int mSavedMediaPosition = 0;
    /**
     * How many milliseconds playback sits behind live in time-shift modes; getCurrentPosition
     * reports getDuration() minus this value, so 0 means the live edge.
     */
    private int mTimeShiftDuration = 0;
    private boolean bPrefShowDebugPanel = false;
    /**
     * One of PREF_EXO_DECODER_*. Only _SW forces the software decoder (see setDecoderType).
     */
    private int mPrefDecoderType = FrameworkManager.PREF_EXO_DECODER_AUTO;
    /**
     * Accepted values are PREF_EXO_VIDEO_KEEP_RATIO and _STRETCH. setVideoAspectRatioMode ignores
     * any other value.
     */
    private int mPrefVideoAspectRatioMode = FrameworkManager.PREF_EXO_VIDEO_KEEP_RATIO;
    /**
     * One of PREF_EXO_VIDEO_SIZE_*. UNLIMIT means no explicit limit, and initializePlayer then
     * derives the limit from device capabilities.
     */
    private int mPrefVideoSizeLimit = FrameworkManager.PREF_EXO_VIDEO_SIZE_UNLIMIT;

    /**
     * Last size reported by onVideoSizeChanged; the aspect-ratio checks compare its
     * width-to-height ratio with the screen's.
     */
    private int mCurrentVideoW;
    private int mCurrentVideoH;
    private float mVideoPixelWidthAspectRatio;
    /**
     * Used for media loads and built with the shared bandwidth meter; the manifest factory below
     * is built without the meter.
     */
    private DataSource.Factory mMediaDataSourceFactory;
    private DataSource.Factory mManifestDataSourceFactory;
    /**
     * These four are rebuilt each time initializePlayer creates a player. releasePlayer sets the
     * helper, selector and logger back to null, while the adaptive factory stays until the next
     * build.
     */
    private TCTrackSelectionHelper mTrackSelectionHelper;
    private TCTrackSelector mTrackSelector;
    private TrackSelection.Factory mAdaptiveVideoTrackSelectionFactory;
    private EventLogger mEventLogger;
    /**
     * Becomes the new player's play-when-ready flag; onResume copies it from mSavedStatePlaying
     * and releasePlayer refreshes it from the outgoing player.
     */
    private boolean shouldAutoPlay;
    private Animation animFadeIn;
    private Animation animFadeOut;
    /**
     * True from the first STATE_READY after a prepare until a release or an error. It makes
     * onReadyPrepared run once per preparation and makes start a no-op before that point.
     */
    private boolean bPrepared;
    /**
     * Set in onActivityCreated from getActivity, or from the parent fragment's activity when that
     * is null; initializePlayer reads the intent through it.
     */
    private Activity mAct;
    private Handler mainHandler;
    private Toast mToast;
    private TCExoPlayer mPlayer;
    private TCExoPlayerView mExoPlayerView;
    private SubtitleView mSubtitleView;
    private TextureView mTextureView;
    private SurfaceView mSurfaceView;
    /**
     * True after a reported error until the next prepare; while it is set, seeks update the resume
     * position so a retry starts there.
     */
    private boolean inErrorState;
    /**
     * Track groups already checked for unsupported audio or video, so the toasts in
     * onTracksChanged fire once per new set.
     */
    private TrackGroupArray mLastSeenTrackGroupArray;

    /**
     * Auto-hide for the bars works by deadline: delayHideTitleControlBars moves
     * dateHideTitleControlBars forward and posts this runnable, which hides only once the deadline
     * has passed. Runnables posted for an earlier deadline therefore do nothing if a later call
     * pushed it back.
     */
    Handler handlerHideTitleControlBars = new Handler();
    Date dateHideTitleControlBars;
    Runnable runHideTitleControlBars = new Runnable() {
        @Override
        public void run() {
            Date currentDate = new Date();
            // The check is strictly later than the deadline; a run that lands exactly on it leaves
            // the bars shown.
            Boolean shouldHideBar = currentDate.getTime() > dateHideTitleControlBars.getTime();
            Log.d(TAG, "autoFadeOut run = " + shouldHideBar + " " + currentDate);
            if(shouldHideBar) {
                hideTitleControlBars();
            }
        }
    };

    // Activity lifecycle
    private int resumeWindow;
    /**
     * Window index and position to resume at after a rebuild. C.INDEX_UNSET in resumeWindow means
     * prepare from the default position.
     */
    private long resumePosition;

    /**
     * Parsed stream descriptor for API-protocol streams; its start, stop and seek dates drive
     * catch-up, time-shift and the first seek after preparation.
     */
    private EpisodeHolder mEpisodeHolder = null;
    private String mMediaId;
    private String mMediaUrl = "";
    private String mTitle = "untitled";
    private int mMediaType;
    private boolean bForceUseSoftwareDecoder = false;
    /**
     * Video size limit passed to the adaptive selection factory; 0 until arguments, preferences or
     * device capabilities set it, and clamped to the software decoder limit when software decoding
     * is forced.
     */
    private long mVideoSizeLimit = 0;
    private ImageView mImagePlayLarge;
    private ImageView mImageBackward10Mins;
    private ImageView mImageForward10Mins;
    private ImageView mImagePrev;
    private ImageView mImageNext;
    private ImageView mIconBack;
    private ImageView mIconEpg;
    private ImageView mIconComment;
    private ImageView mIconRemote;
    private ImageView mIconShare;
    private RelativeLayout mScreenView;
    private RelativeLayout mVolumeBar;
    private RelativeLayout mConfigPanel;
    private LinearLayout mTitleBar;
    private TextView mTextViewTitle;
    private LinearLayout mOverlayControlBar;
    private VerticalSeekBar mSeekbarVolume;
    private ProgressBar mProgressBarLoading;
    private ViewFlipper mConfigFlipper;
    private LinearLayout mConfigPanelMain;
    private LinearLayout mConfigPanelAudio;
    private LinearLayout mConfigPanelVideo;
    private LinearLayout mConfigPanelSubtite;
    private LinearLayout mConfigMenuAudio;
    private LinearLayout mConfigMenuVideo;
    private LinearLayout mConfigMenuSubtitle;
    private LinearLayout mConfigSubMenuAudio;
    private LinearLayout mConfigSubMenuVideo;
    private LinearLayout mConfigSubMenuSubtitle;
    private CustomVideoControllerView mMediaController;
    /**
     * Captured in onActivityCreated before any fullscreen change, and restored by the wrapped
     * fullscreen listener when leaving fullscreen.
     */
    private ViewGroup.LayoutParams mOriginalContainerLayoutParams;
    private AspectRatioFrameLayout mAspectRatioVideoFrame;
    private int mVideoRotation;

    /**
     * Label of the selected track per type, shown as the value of each main config menu row by
     * updateConfigMenuValues.
     */
    private String mCurrentConfigAudio;
    private String mCurrentConfigVideo;
    private String mCurrentConfigSubTitle;

    /**
     * Most of these hold wrappers built by the setters below, which ignore null, so once set a
     * listener cannot be removed.
     */
    private PlayerControlListener.FullscreenListener mFullscreenListener;
    private PlayerControlListener.PlayerStateListener mPlayerStateListener;
    private PlayerControlListener.PlayerPrevNextListener mPlayerPrevNextListener;
    private PlayerControlListener.EpgListener mEpgListener;
    private PlayerControlListener.CommentListener mCommentListener;
    private PlayerControlListener.RemoteListener mRemoteListener;
    private PlayerControlListener.ShareListener mShareListener;
    private PlayerControlListener.UIControlListener mUIControlListener;
    private ScaleGestureDetector mScaleDetector;

    // The view group that will contain the ads UI.
    private ViewGroup adUiViewGroup;
    // AdsLoader is not used directly in this fragment, but the instance needs to be maintained to
    // allow the IMA SDK to continue making requests for more ads as the media is played.
    private AdsLoader adsLoader;
    // The URI of the media that was loaded into the ads loader.
    private Uri loadedAdTagUri;

    // Fields used only for debugging.
    private DebugTextViewHelper mDebugViewHelper;
    private LinearLayout mDebugRootView;
    private TextView mDebugTextView;
    private TextView mPlayerStateTextView;

    /**
     * Applied to the title only in onActivityCreated, so setTitleFont must be called before then;
     * a size of 0 keeps the layout's size.
     */
    private int mTitleFontSizeSP = 0;
    private Typeface mTitleTypeface = null;


    /**
     * Packs the stream description into the arguments read by onActivityCreated when there is no
     * saved state. The fullscreen, playing and position keys are not set here, so those start at
     * false, true and 0.
     */
    public static MediaPlayerExoFragment newInstance(String stream_url,
                                                     String stream_title,
                                                     String stream_id,
                                                     int stream_type,
                                                     EpisodeHolder episodeHolder,
                                                     boolean used_timeshift_mcb,
                                                     long video_size_limit,
                                                     boolean force_software_decoder)
    {
        MediaPlayerExoFragment newFragment = new MediaPlayerExoFragment();

        Bundle args = new Bundle();
        args.putString(EXTRAS_MEDIA_TITLE, stream_title);
        args.putString(EXTRAS_MEDIA_URL, stream_url);
        args.putString(EXTRAS_MEDIA_ID, stream_id);
        args.putInt(EXTRAS_MEDIA_TYPE, stream_type);
        args.putSerializable(EXTRAS_MEDIA_EPISODE_HOLDER, episodeHolder);
        args.putBoolean(EXTRAS_MEDIA_USE_TIMESHIFT, used_timeshift_mcb);
        args.putLong(EXTRAS_VIDEO_SIZE_LIMIT, video_size_limit);
        args.putBoolean(EXTRAS_FORCE_SOFTWARE_DECODER, force_software_decoder);
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Installs the shared cookie manager as the default java.net cookie handler; the comparison
     * avoids setting it again when another instance already did.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_player_exo, container, false);
    }

    /**
     * Reads the media description, derives the episode holder and time-shift mode, then looks up
     * and configures every view. It runs before onStart, so the player built later sees these
     * fields, and it needs the fragment's view to exist already.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAct = getActivity();
        if (mAct == null && getParentFragment() != null) {
            mAct = getParentFragment().getActivity();
        }

        // Saved state wins over arguments; this branch keeps the stored holder as it is and does
        // not recompute the time-shift flag.
        if(savedInstanceState != null) {
            mTitle = savedInstanceState.getString(EXTRAS_MEDIA_TITLE,"untitled");
            mMediaUrl = savedInstanceState.getString(EXTRAS_MEDIA_URL,"");
            mMediaId = savedInstanceState.getString(EXTRAS_MEDIA_ID,"");
            mMediaType = savedInstanceState.getInt(EXTRAS_MEDIA_TYPE,VideoItem.TYPE_UNKNOWN);
            mEpisodeHolder = (EpisodeHolder) savedInstanceState.getSerializable(EXTRAS_MEDIA_EPISODE_HOLDER);
            bUseTimeShiftMCB = savedInstanceState.getBoolean(EXTRAS_MEDIA_USE_TIMESHIFT,false);
            mSavedFullScreen = savedInstanceState.getBoolean(EXTRAS_FULL_SCREEN,false);
            mSavedStatePlaying = savedInstanceState.getBoolean(EXTRAS_MEDIA_PLAYING,true);
            mSavedMediaPosition = savedInstanceState.getInt(EXTRAS_MEDIA_POSITION,0);
            mVideoSizeLimit = savedInstanceState.getLong(EXTRAS_VIDEO_SIZE_LIMIT,0);
            bForceUseSoftwareDecoder = savedInstanceState.getBoolean(EXTRAS_FORCE_SOFTWARE_DECODER,false);
        } else {
            Bundle bundle = getArguments();
            if(bundle != null) {
                mTitle = bundle.getString(EXTRAS_MEDIA_TITLE,"untitled");
                mMediaUrl = bundle.getString(EXTRAS_MEDIA_URL,"");
                mMediaId = bundle.getString(EXTRAS_MEDIA_ID,"");
                mMediaType = bundle.getInt(EXTRAS_MEDIA_TYPE,VideoItem.TYPE_UNKNOWN);
                mEpisodeHolder = (EpisodeHolder) bundle.getSerializable(EXTRAS_MEDIA_EPISODE_HOLDER);
                bUseTimeShiftMCB = bundle.getBoolean(EXTRAS_MEDIA_USE_TIMESHIFT,false);
                mSavedFullScreen = bundle.getBoolean(EXTRAS_FULL_SCREEN,false);
                mSavedStatePlaying = bundle.getBoolean(EXTRAS_MEDIA_PLAYING,true);
                mSavedMediaPosition = bundle.getInt(EXTRAS_MEDIA_POSITION,0);
                mVideoSizeLimit = bundle.getLong(EXTRAS_VIDEO_SIZE_LIMIT,0);
                bForceUseSoftwareDecoder = bundle.getBoolean(EXTRAS_FORCE_SOFTWARE_DECODER,false);

                // Without a serialized holder the URL itself is parsed, with the VLB or MCB parser
                // chosen by the framework-wide flag.
                if(mEpisodeHolder == null) {
                    if(FrameworkManager.getForceUseProtocolVLB()) {
                        mEpisodeHolder = StreamUtils.parseUrlVlbProtocol(mMediaUrl);
                    } else {
                        mEpisodeHolder = StreamUtils.parseUrlMcbProtocol(mMediaUrl);
                    }
                }
                if(mEpisodeHolder != null) {
                    if(mEpisodeHolder.vdoUseApiProtocol) {
                        // API-protocol streams are forced to TYPE_HLS_AVC. initializePlayer reads
                        // that type to apply the automatic size limit and decoder choice.
                        mMediaType = VideoItem.TYPE_HLS_AVC;
                    }
                    // Time-shift mode needs all five: live-only mode off, an API-protocol holder,
                    // live content, action "timeshift", and the VLB flag off.
                    bUseTimeShiftMCB = !bUseLiveOnly &&
                            mEpisodeHolder.vdoUseApiProtocol &&
                            mEpisodeHolder.isLiveContent() &&
                            mEpisodeHolder.action.equals("timeshift") &&
                            !FrameworkManager.getForceUseProtocolVLB();
                }
                // In this mode getDuration returns the holder's maximum time-shift duration, so
                // the saved position is set to the live edge.
                if(bUseTimeShiftMCB) {
                    mSavedMediaPosition = getDuration();
                }
            }
        }

        // Every new view starts with autoplay on and a cleared resume position, whatever was
        // restored; the restored playing flag is overridden to true, and the restored millisecond
        // position is applied later by onReadyPrepared.
        shouldAutoPlay = true;
        mSavedStatePlaying = true;
        clearResumePosition();
        mainHandler = new Handler();
        // Manifest loads use a factory without the bandwidth meter, media loads one with it.
        mManifestDataSourceFactory = buildOkHttpDataSourceFactory(false);
        mMediaDataSourceFactory = buildOkHttpDataSourceFactory(true);
        // Reused holder that onTimelineChanged fills with the last timeline window.
        mMediaTimelineWindow = new Timeline.Window();

        // Every touch reaches the pinch detector first, so a pinch also toggles the bars on its
        // first finger down.
        mScaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
        mScreenView = (RelativeLayout) getView().findViewById(R.id.player_screen);
        mScreenView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mScaleDetector != null) {
                    mScaleDetector.onTouchEvent(event);
                }
                // ACTION_DOWN toggles the bars. ACTION_UP becomes performClick, which reaches
                // onClick, where no branch handles this view's id. Returning true consumes every
                // event on this view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControlsVisibility();
                    if (mUIControlListener != null) {
                        mUIControlListener.onTouchPlayerScreen();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
        // Only the play/pause media key is forwarded to the controller; other keys return false
        // and fall through.
        mScreenView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    ret = mMediaController.dispatchKeyEvent(event);
                }
                return ret;
            }
        });

        mScreenView.setOnClickListener(this);

        // The player view supplies the aspect-ratio frame, the subtitle view and the texture
        // surface used below.
        mExoPlayerView = (TCExoPlayerView) getView().findViewById(R.id.player_view);
        mExoPlayerView.setControllerVisibilityListener(this);
        mExoPlayerView.requestFocus();
        mAspectRatioVideoFrame = mExoPlayerView.getContentAspectRatioFrame();
        mSubtitleView = mExoPlayerView.getSubtitleView();
        // Taken before setFullscreen at the end of this method can change the container's layout
        // params.
        mOriginalContainerLayoutParams = mScreenView.getLayoutParams();

        mDebugRootView = (LinearLayout) getView().findViewById(R.id.debug_panel_view);
        mDebugTextView = (TextView) getView().findViewById(R.id.debug_text_view);
        mPlayerStateTextView = (TextView) getView().findViewById(R.id.player_state_view);
        // The panel follows the preference flag as it stands now; setShowDebugPanel updates it
        // later.
        if (mDebugRootView != null) {
            mDebugRootView.setVisibility(bPrefShowDebugPanel?View.VISIBLE:View.GONE);
        }

        mTitleBar = (LinearLayout) getView().findViewById(R.id.title_bar);
        mVolumeBar = (RelativeLayout) getView().findViewById(R.id.volume_bar);
        mConfigPanel = (RelativeLayout) getView().findViewById(R.id.panel_config);
        mOverlayControlBar = (LinearLayout) getView().findViewById(R.id.overlay_control_bar);
        mProgressBarLoading = (ProgressBar) getView().findViewById(R.id.progress_bar);

        // Every overlay starts hidden; showTitleControlBars and onReadyPrepared reveal them once
        // playback is ready.
        mTitleBar.setVisibility(View.GONE);
        mVolumeBar.setVisibility(View.GONE);
        mConfigPanel.setVisibility(View.GONE);
        mOverlayControlBar.setVisibility(View.GONE);
        mProgressBarLoading.setVisibility(View.GONE);

        mIconBack = (ImageView) getView().findViewById(R.id.icon_back);
        mIconBack.setVisibility(View.GONE);

        mIconEpg = (ImageView) getView().findViewById(R.id.icon_epg);
        // The icons carry the holder object current at this point; a later replacement of
        // mEpisodeHolder does not update these tags.
        mIconEpg.setTag(mEpisodeHolder);

        mIconComment = (ImageView) getView().findViewById(R.id.icon_comment);
        mIconComment.setTag(mEpisodeHolder);

        mIconRemote = (ImageView) getView().findViewById(R.id.icon_remote);
        mIconRemote.setTag(mEpisodeHolder);

        mIconShare = (ImageView) getView().findViewById(R.id.icon_share);
        mIconShare.setTag(mEpisodeHolder);
        mTextViewTitle = (TextView) getView().findViewById(R.id.text_title);
        mTextViewTitle.setText(mTitle);
        if (mTitleTypeface != null) {
            mTextViewTitle.setTypeface(mTitleTypeface);
        }
        if (mTitleFontSizeSP > 0) {
            mTextViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleFontSizeSP);
        }

        mImagePlayLarge = (ImageView) getView().findViewById(R.id.image_media_play_large);
        mImagePlayLarge.setOnClickListener(this);
        mImagePlayLarge.setVisibility(View.GONE);

        mImageBackward10Mins = (ImageView) getView().findViewById(R.id.image_media_backward_10mins);
        mImageBackward10Mins.setOnClickListener(this);
        mImageBackward10Mins.setVisibility(bEnableBackwardForward10Mins?View.VISIBLE:View.INVISIBLE);

        mImageForward10Mins = (ImageView) getView().findViewById(R.id.image_media_forward_10mins);
        mImageForward10Mins.setOnClickListener(this);
        mImageForward10Mins.setVisibility(bEnableBackwardForward10Mins?View.VISIBLE:View.INVISIBLE);

        mImagePrev = (ImageView) getView().findViewById(R.id.image_media_prev);
        mImageNext = (ImageView) getView().findViewById(R.id.image_media_next);
        mImagePrev.setVisibility(bEnablePrevNext?View.VISIBLE:View.INVISIBLE);
        mImageNext.setVisibility(bEnablePrevNext?View.VISIBLE:View.INVISIBLE);

        // The controller is created with the base context and anchored to control_bar, except in
        // chromeless mode, where that container is hidden.
        mMediaController = new CustomVideoControllerView(getActivity().getBaseContext(), false);
        if (!bUseChromelessMode) {
            mMediaController.setAnchorView((RelativeLayout) getView().findViewById(R.id.control_bar));
        } else {
            getView().findViewById(R.id.control_bar).setVisibility(View.GONE);
        }

        mSeekbarVolume = (VerticalSeekBar) getView().findViewById(R.id.seekbar_volume);
        mSeekbarVolume.setOnSeekBarChangeListener(new OnVolumeSeekBarChangeListener());

        // Player size in dp; before the first layout these sizes are 0, which also counts as small
        // below.
        int currentScreenWidthDp = (int) AQUtility.pixel2dip(getContext(),
                mScreenView.getWidth());
        int currentScreenHeightDp = (int) AQUtility.pixel2dip(getContext(),
                mScreenView.getHeight());

        // A small ads player, under 160 dp on either side, shows the large play icon at 75% scale.
        if (bUseAdsMode && (currentScreenWidthDp<160 || currentScreenHeightDp<160)) {
            mImagePlayLarge.setScaleX(0.75f);
            mImagePlayLarge.setScaleY(0.75f);
        }
        // Mode flags trim the UI here and again in onReadyPrepared, so mode setters called after
        // this point take effect at the next preparation.
        if (bUseLiveOnly || bUseAdsMode || bUseMinimalMode) {
            mImageBackward10Mins.setVisibility(View.GONE);
            mImageForward10Mins.setVisibility(View.GONE);
        }
        if (bUseChromelessMode || bUseBasicMode) {
            mImageBackward10Mins.setVisibility(View.GONE);
            mImageForward10Mins.setVisibility(View.GONE);
            mImagePlayLarge.setVisibility(View.GONE);
        }
        if (bUseChromelessMode) {
            mTitleBar.setVisibility(View.GONE);
            mMediaController.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(bEnableTitle?View.VISIBLE:View.GONE);
        }
        if (!bEnableMediaController) {
            mMediaController.hide();
        }

        // Only the texture view path is set up; the surface view reference stays null. The stored
        // rotation is applied now that the frame exists.
        mSurfaceView = null;
        mTextureView = (TextureView) mExoPlayerView.getVideoSurfaceView();
        setVideoRotation(mVideoRotation);
        mConfigFlipper = (ViewFlipper) getView().findViewById(R.id.config_view_flipper);

        mConfigPanelMain = (LinearLayout) getView().findViewById(R.id.panel_config_main);
        mConfigPanelAudio = (LinearLayout) getView().findViewById(R.id.panel_config_audio);
        mConfigPanelVideo = (LinearLayout) getView().findViewById(R.id.panel_config_video);
        mConfigPanelSubtite = (LinearLayout) getView().findViewById(R.id.panel_config_subtitle);
        mConfigMenuAudio = (LinearLayout) getView().findViewById(R.id.menu_config_audio);
        mConfigMenuVideo = (LinearLayout) getView().findViewById(R.id.menu_config_video);
        mConfigMenuSubtitle = (LinearLayout) getView().findViewById(R.id.menu_config_subtitle);
        mConfigSubMenuAudio = (LinearLayout) getView().findViewById(R.id.submenu_config_audio);
        mConfigSubMenuVideo = (LinearLayout) getView().findViewById(R.id.submenu_config_video);
        mConfigSubMenuSubtitle = (LinearLayout) getView().findViewById(R.id.submenu_config_subtitle);

        mConfigPanelMain.setOnClickListener(this);
        mConfigPanelAudio.setOnClickListener(this);
        mConfigPanelVideo.setOnClickListener(this);
        mConfigPanelSubtite.setOnClickListener(this);
        mConfigMenuAudio.setOnClickListener(this);

        mConfigMenuVideo.setOnClickListener(this);
        mConfigMenuSubtitle.setOnClickListener(this);
        mConfigSubMenuAudio.setOnClickListener(this);
        mConfigSubMenuVideo.setOnClickListener(this);
        mConfigSubMenuSubtitle.setOnClickListener(this);

        // A phone already in landscape starts fullscreen; tablets and ads mode keep the embedded
        // layout.
        if (bUseAdsMode) {
            // Do nothing
        } else if (!DeviceUtils.isTablet(getActivity()) && DeviceUtils.getScreenOrientation(getActivity()).contains("landscape")) {
            setFullscreen(true);
        }
    }

    /**
     * Above API 23 the player is built here and released in onStop. The title and icon setup runs
     * on every start, and each of the four header icons appears only when its listener was set
     * beforehand.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
        if (bEnableTitle) {
            resizeTitleWidth(getResources().getConfiguration());
            mTextViewTitle.setVisibility(View.VISIBLE);
        } else {
            mTextViewTitle.setVisibility(View.INVISIBLE);
        }
        // Standalone mode shows a back button and enters fullscreen with forced rotation, even
        // when auto-rotate is off.
        if (bUseStandalonePlayer) {
            mIconBack.setVisibility(View.VISIBLE);
            mIconBack.setOnClickListener(this);
            if (!isFullScreen()) {
                setFullscreen(true, true);
            }
        } else {
            mIconBack.setVisibility(View.GONE);
        }
        if (mEpgListener == null) {
            mIconEpg.setVisibility(View.GONE);
        } else {
            mIconEpg.setVisibility(View.VISIBLE);
            mIconEpg.setOnClickListener(this);
        }
        if (mCommentListener == null) {
            mIconComment.setVisibility(View.GONE);
        } else {
            mIconComment.setVisibility(View.VISIBLE);
            mIconComment.setOnClickListener(this);
        }
        if (mRemoteListener == null) {
            mIconRemote.setVisibility(View.GONE);
        } else {
            mIconRemote.setVisibility(View.VISIBLE);
            mIconRemote.setOnClickListener(this);
        }
        if (mShareListener == null) {
            mIconShare.setVisibility(View.GONE);
        } else {
            mIconShare.setVisibility(View.VISIBLE);
            mIconShare.setOnClickListener(this);
        }
    }

    /**
     * Restores autoplay from the last pause, builds the player on API 23 and below or whenever
     * none exists, and hides the loading spinner after 2 seconds with a 500 ms fade.
     */
    @Override
    public void onResume() {
        super.onResume();
        shouldAutoPlay = mSavedStatePlaying;
        if (Util.SDK_INT <= 23 || mPlayer == null) {
            initializePlayer();
        }

        if (mPlayerPrevNextListener != null) {
            if (mImagePrev != null && mImageNext != null) {
                mImagePrev.setAlpha(0.90f);
                mImageNext.setAlpha(0.90f);
            }
        }
        // Only a resume into playback schedules the bars to hide and fades the spinner; a paused
        // resume leaves both as they are.
        if (mSavedStatePlaying) {
            delayHideTitleControlBars(secHideTitleControlBars);

            animFadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            animFadeOut.setDuration(500);
            mProgressBarLoading.postDelayed(new Runnable() {
                public void run() {
                    mProgressBarLoading.setAnimation(animFadeOut);
                    mProgressBarLoading.setVisibility(View.GONE);
                }
            }, 2000);
        }
        // An empty URL outside MCB time-shift produces a toast here and skips the focus request.
        if (!bUseTimeShiftMCB && TextUtils.isEmpty(mMediaUrl)) {
            showNotifyToast(R.string.msg_streaming_cannot_play);
            return;
        }

        mExoPlayerView.requestFocus();
    }

    /**
     * Position and play state are read before pause, because pause clears play-when-ready and
     * isPlaying would then report false. On API 23 and below the player is released here, matching
     * the build in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSavedMediaPosition = getCurrentPosition();
        mSavedStatePlaying = isPlaying();
        if (mSavedStatePlaying) {
            pause();
        }
        // For an API live stream with no stop time, the current position is also stored on the
        // holder through setTimeSeek.
        if (mEpisodeHolder != null && mEpisodeHolder.vdoUseApiProtocol && mEpisodeHolder.dtStop == null) {
            mEpisodeHolder.setTimeSeek(getCurrentPosition());
        }

        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    /**
     * The ads loader outlives player rebuilds and is released only here or when the ad tag changes
     * or is absent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAdsLoader();
    }

    /**
     * The same keys are read back in onActivityCreated; the position and playing values written
     * here are the ones captured by the last onPause.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRAS_MEDIA_TITLE, mTitle);
        outState.putString(EXTRAS_MEDIA_URL, mMediaUrl);
        outState.putString(EXTRAS_MEDIA_ID, mMediaId);
        outState.putSerializable(EXTRAS_MEDIA_EPISODE_HOLDER,mEpisodeHolder);
        outState.putInt(EXTRAS_MEDIA_POSITION, mSavedMediaPosition);
        outState.putBoolean(EXTRAS_MEDIA_PLAYING, mSavedStatePlaying);
        outState.putBoolean(EXTRAS_FULL_SCREEN, mSavedFullScreen);
        outState.putLong(EXTRAS_VIDEO_SIZE_LIMIT, mVideoSizeLimit);
        outState.putBoolean(EXTRAS_FORCE_SOFTWARE_DECODER, bForceUseSoftwareDecoder);
    }

    /**
     * On phones, rotating to portrait leaves fullscreen and rotating to landscape enters it;
     * tablets and ads mode only resize the title.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (bEnableTitle) {
            resizeTitleWidth(configuration);
        }
        if (bUseAdsMode) {
            // Do nothing
        } else if (!DeviceUtils.isTablet(getActivity())) {
            if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT && isFullScreen()) {
                setFullscreen(false);
            } else if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && !isFullScreen()) {
                setFullscreen(true);
            }
        }
    }

    /**
     * Only the first result is checked: a grant rebuilds the player, a denial shows a toast and
     * stops playback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showNotifyToast(R.string.error_storage_permission_denied);
            stop();
        }
    }

    /**
     * Routes clicks from the overlay buttons, header icons and config menu rows. The config
     * flipper's children are 0 main menu, 1 video, 2 audio and 3 subtitle; menu rows slide the
     * page in from the right, and back rows return to page 0 sliding out to the right.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_media_play_large) {
            if (!isPlaying()) {
                // Before the first READY, or after a release, start would do nothing, so the
                // player is rebuilt with autoplay instead.
                if (!bPrepared || mPlayer == null) {
                    shouldAutoPlay = true;
                    mSavedStatePlaying = true;
                    initializePlayer();
                } else {
                    start();
                }
                mImagePlayLarge.setVisibility(View.GONE);
            } else {
                // While playing, a tap pauses only if the large icon is actually on screen.
                if (mImagePlayLarge.isShown()) {
                    pause();
                }
            }
        } else if (v.getId() == R.id.icon_back) {
            // Pauses, reports RESULT_OK to the caller and closes the hosting activity.
            pause();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (v.getId() == R.id.icon_epg) {
            if (mEpgListener != null) {
                mEpgListener.onGotoEpg();
            }
        } else if (v.getId() == R.id.icon_comment) {
            if (mCommentListener != null) {
                mCommentListener.onCommentClicked();
            }
        } else if (v.getId() == R.id.icon_remote) {
            if (mRemoteListener != null) {
                mRemoteListener.onRemoteClicked();
            }
        } else if (v.getId() == R.id.icon_share) {
            if (mShareListener != null) {
                mShareListener.onShare();
            }
        } else if (v.getId() == R.id.image_media_prev) {
            onControlPrev();
        } else if (v.getId() == R.id.image_media_next) {
            onControlNext();
        } else if (v.getId() == R.id.image_media_backward_10mins) {
            onControlBackward10Mins();
        } else if (v.getId() == R.id.image_media_forward_10mins) {
            onControlForward10Mins();
        } else if (v.getId() == R.id.menu_config_video) {
            mConfigFlipper.setInAnimation(getActivity(), R.anim.in_right);
            mConfigFlipper.setOutAnimation(getActivity(), R.anim.out_left);
            mConfigFlipper.setDisplayedChild(1);
        } else if (v.getId() == R.id.menu_config_audio) {
            mConfigFlipper.setInAnimation(getActivity(), R.anim.in_right);
            mConfigFlipper.setOutAnimation(getActivity(), R.anim.out_left);
            mConfigFlipper.setDisplayedChild(2);
        } else if (v.getId() == R.id.menu_config_subtitle) {
            mConfigFlipper.setInAnimation(getActivity(), R.anim.in_right);
            mConfigFlipper.setOutAnimation(getActivity(), R.anim.out_left);
            mConfigFlipper.setDisplayedChild(3);
        } else if (v.getId() == R.id.submenu_config_video ||
                v.getId() == R.id.submenu_config_audio ||
                v.getId() == R.id.submenu_config_subtitle
                ){
            mConfigFlipper.setInAnimation(getActivity(), R.anim.in_left);
            mConfigFlipper.setOutAnimation(getActivity(), R.anim.out_right);
            mConfigFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Both prev and next forward to the listener set by setPlayerPrevNextListener; without one the
     * click does nothing.
     */
    @Override
    public void onControlPrev() {
        if (mPlayerPrevNextListener != null) {
            mPlayerPrevNextListener.onControlPrev();
        }
    }

    @Override
    public void onControlNext() {
        if (mPlayerPrevNextListener != null) {
            mPlayerPrevNextListener.onControlNext();
        }
    }

    @Override
    public void onControlBackward10Mins() {
        // Steps backward: by 10 minutes when more than 10 minutes have played. Otherwise VOD and
        // time-shift jump to 0, and catch-up widens its window by 10 minutes earlier.
        // Without an episode holder, the stream is treated as VOD.
        if (getCurrentPosition() > DURATION_PLAYER_SKIP_10MINS) {
            Log.d(TAG, "seek backward 10mins");
            seekTo(getCurrentPosition() - DURATION_PLAYER_SKIP_10MINS);
        } else if (mEpisodeHolder == null || !mEpisodeHolder.vdoUseApiProtocol) {
            Log.d(TAG, "seek VOD to start position");
            seekTo(0);
        } else if (mEpisodeHolder.isEpisodeCatchUp()) {
            Log.d(TAG, "extends CatchUp backward -10mins");
            doCatchUpBackward10Mins();
        } else {
            Log.d(TAG, "seek TimeShift to start position");
            seekTo(0);
        }
    }

    /**
     * Steps forward by 10 minutes when more than that remains; otherwise VOD jumps to 5 s before
     * the end, catch-up widens its window 10 minutes later and time-shift jumps to live. With
     * duration 3,600,000 and position 3,300,000, 300,000 ms remain, so VOD seeks to 3,595,000.
     */
    @Override
    public void onControlForward10Mins() {
        if (Math.abs(getDuration()-getCurrentPosition()) > DURATION_PLAYER_SKIP_10MINS) {
            Log.d(TAG, "seek forward 10mins");
            seekTo(getCurrentPosition() + DURATION_PLAYER_SKIP_10MINS);
        } else if (!mEpisodeHolder.vdoUseApiProtocol) {
            Log.d(TAG, "seek VOD to near end position");
            seekTo(getDuration()-5000);
        } else if (mEpisodeHolder.isEpisodeCatchUp()) {
            Log.d(TAG, "extends CatchUp forward +10mins");
            doCatchUpForward10Mins();
        } else {
            Log.d(TAG, "seek TimeShift to LIVE position");
            seekTo(getDuration());
        }
    }

    /**
     * Moves the catch-up start 10 minutes earlier and replays from the new start. The old URL,
     * duration and play state are saved first, so onPlayerError can restore them if the widened
     * stream fails.
     */
    private void doCatchUpBackward10Mins() {
        bTryExtendCatchup = true;
        bSavedStatePlayingBeforeTryExtendCatchup = isPlaying();
        mMediaDurationBeforeTryExtendCatchup = getDuration();
        mMediaUrlBeforeTryExtendCatchup = mMediaUrl;

        Calendar mycal = Calendar.getInstance();
        mycal.setTime(mEpisodeHolder.dtStart);
        mycal.add(Calendar.MINUTE, -10);
        long newDateTimeMili = mycal.getTime().getTime();
        // Floors to a whole multiple of 6,000 ms: 1,000,007,500 becomes 1,000,002,000.
        newDateTimeMili = newDateTimeMili - newDateTimeMili % 6000;
        mEpisodeHolder.dtStart.setTime(newDateTimeMili);
        mMediaController.hide();

        mSavedMediaPosition = 0;
        mEpisodeHolder.setTimeSeek(mSavedMediaPosition);
        // The URL is rebuilt from the edited holder; the appended timestamp makes each request URL
        // distinct.
        mMediaUrl = FrameworkManager.getForceUseProtocolVLB() ? StreamUtils.formatUrlVlbProtocol(mEpisodeHolder) :
                StreamUtils.formatUrlMcbProtocol(mEpisodeHolder);
        mMediaUrl = mMediaUrl + "&timestamp=" + (new Date().getTime());

        // After releasePlayer, mPlayer is null and isPlaying reports false, so the rebuilt player
        // starts with play-when-ready off; onReadyPrepared starts it when mSavedStatePlaying is
        // set.
        releasePlayer();
        shouldAutoPlay = isPlaying();
        initializePlayer();
    }

    /**
     * Mirror of the backward case on the stop time: the window ends 10 minutes later, floored the
     * same way, and playback continues near where it was.
     */
    private void doCatchUpForward10Mins() {
        bTryExtendCatchup = true;
        bSavedStatePlayingBeforeTryExtendCatchup = isPlaying();
        mMediaDurationBeforeTryExtendCatchup = getDuration();
        mMediaUrlBeforeTryExtendCatchup = mMediaUrl;

        Calendar mycal = Calendar.getInstance();
        mycal.setTime(mEpisodeHolder.dtStop);
        mycal.add(Calendar.MINUTE, 10);
        long newDateTimeMili = mycal.getTime().getTime();
        newDateTimeMili = newDateTimeMili - newDateTimeMili % 6000;
        mEpisodeHolder.dtStop.setTime(newDateTimeMili);
        mMediaController.hide();

        // While playing, resume at the current position; while paused, at the old duration. The
        // holder's seek point is set 12,000 ms before that.
        mSavedMediaPosition = mPlayer.getPlayWhenReady() ? getCurrentPosition() : getDuration();
        mEpisodeHolder.setTimeSeek(mSavedMediaPosition-12000);
        mMediaUrl = FrameworkManager.getForceUseProtocolVLB() ? StreamUtils.formatUrlVlbProtocol(mEpisodeHolder) :
                StreamUtils.formatUrlMcbProtocol(mEpisodeHolder);
        mMediaUrl = mMediaUrl + "&timestamp=" + (new Date().getTime());

        releasePlayer();
        shouldAutoPlay = isPlaying();
        initializePlayer();
    }

    /**
     * Builds a player when none exists, then always builds and prepares a new media source for
     * mMediaUrl. Calling it while a player exists therefore re-prepares that player with the
     * current URL and keeps its track selector and listeners.
     */
    private void initializePlayer() {
        // The ad tag comes from the activity intent, so mAct must already be set by
        // onActivityCreated.
        Intent intent = mAct.getIntent();

        boolean needNewPlayer = mPlayer == null;
        if (needNewPlayer) {
            // Preferences are pulled from FrameworkManager only when a player is created, so
            // preference changes apply at the next rebuild.
            setExoPlayerPreference();
            // Automatic limits apply only for TYPE_HLS_AVC media, the AUTO decoder preference
            // and the UNLIMIT size preference (no explicit limit). In that case the capability list
            // sets the limit, and the device may force software decoding.
            if (mMediaType == VideoItem.TYPE_HLS_AVC && FrameworkManager.getPrefDecoderType()==FrameworkManager.PREF_EXO_DECODER_AUTO) {
                if (FrameworkManager.getPrefVideoSizeLimit()==FrameworkManager.PREF_EXO_VIDEO_SIZE_UNLIMIT) {
                    mVideoSizeLimit = StreamUtils.getVideoSizeLimit(FrameworkManager.getXmlCapabilityList());
                    bForceUseSoftwareDecoder = bForceUseSoftwareDecoder ||
                            (StreamUtils.getSuitableDecoderType() == StreamUtils.DECODER_TYPE_SW);
                    }
            }
            // With software decoding forced, the size limit never exceeds the software decoder
            // limit; a smaller limit is kept.
            if (bForceUseSoftwareDecoder) {
                if (mVideoSizeLimit > TCAdaptiveTrackSelection.SOFTWARE_DECODER_SIZE_LIMIT) {
                    mVideoSizeLimit = TCAdaptiveTrackSelection.SOFTWARE_DECODER_SIZE_LIMIT;
                }
            }
            // The adaptive factory carries the decoder choice and size limit; the selector and
            // helper built on it belong to this player.
            mAdaptiveVideoTrackSelectionFactory = new TCAdaptiveTrackSelection.Factory(BANDWIDTH_METER, bForceUseSoftwareDecoder, mVideoSizeLimit);
            mTrackSelector = new TCTrackSelector(mAdaptiveVideoTrackSelectionFactory);
            mTrackSelectionHelper = new TCTrackSelectionHelper(mTrackSelector, mAdaptiveVideoTrackSelectionFactory);
            mLastSeenTrackGroupArray = null;
            mEventLogger = new EventLogger(mTrackSelector);

            // Extension renderers are preferred over the platform decoders when software decoding
            // is forced, and used only as a fallback otherwise.
            TCRenderersFactory renderersFactory = new TCRenderersFactory(mAct, null,
                    bForceUseSoftwareDecoder?DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER:DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

            // Renderer indices from the previous player are dropped; updateConfigMenuVisibilities
            // records the new ones.
            mTrackSelectionHelper.clearRendererIds();

            mPlayer = TCExoPlayerFactory.newSimpleInstance(renderersFactory, mTrackSelector);

            // When the VM memory class is below 96, the allocator's target buffer is set from its
            // current allocation, reduced by 6,553,600 bytes once that exceeds 13,107,200 (100 ×
            // 128 × 1024). With 20,000,000 bytes allocated the target becomes 13,446,400; with
            // 10,000,000 it stays 10,000,000. Any failure, such as a different allocator type, is
            // ignored.
            if (getActivity() != null &&
                    DeviceUtils.getVmMemorySizeClass(getActivity()) < 96) {
                try {
                    DefaultAllocator lc = (DefaultAllocator) mPlayer.getLoadControl().getAllocator();
                    if (lc != null) {
                        int TotalBytes = lc.getTotalBytesAllocated();
                        int BufferSize = 100 * 128 * 1024;
                        if (TotalBytes > BufferSize) {
                            TotalBytes = TotalBytes - BufferSize/2;
                        }
                        lc.setTargetBufferSize(TotalBytes);
                    }
                } catch (Exception ex) {

                }
            }
            // The fragment and the event logger both listen; the logger also supplies the current
            // video decoder type.
            mPlayer.addListener(this);
            mPlayer.addVideoListener(this);
            mPlayer.addListener(mEventLogger);
            mPlayer.addMetadataOutput(mEventLogger);
            mPlayer.addAudioDebugListener(mEventLogger);
            mPlayer.addVideoDebugListener(mEventLogger);
            // The player view is bound before play-when-ready is set, and shouldAutoPlay decides
            // whether playback starts once ready.
            mExoPlayerView.setPlayer(mPlayer);
            mPlayer.setPlayWhenReady(shouldAutoPlay);
            // A new debug helper per player; releasePlayer stops it before the player goes away.
            mDebugViewHelper = new DebugTextViewHelper(mPlayer, mDebugTextView);
            mDebugViewHelper.start();

            // The controller reads state and sends commands through this fragment's
            // CustomMediaPlayerControl methods.
            mMediaController.setMediaPlayer(this);
            mMediaController.setEnabled(true);
        }

        // Always a single URI; the extensions array holds one null entry, which buildMediaSource
        // treats as no override.
        Uri[] uris = new Uri[]{Uri.parse(mMediaUrl)};
        String[] extensions = new String[1];
        // If reading local storage needs a permission, building stops here; on a grant,
        // onRequestPermissionsResult calls this method again.
        if (Util.maybeRequestReadExternalStoragePermission(mAct, uris)) {
            // The player will be reinitialized if the permission is granted.
            return;
        }

        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i < mediaSources.length; i++) {
            mediaSources[i] = buildMediaSource(uris[i], extensions[i], mainHandler, mEventLogger);
        }

        // With one URI the source is used directly; the concatenation branch applies only to
        // several.
        MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0]
                : new ConcatenatingMediaSource(mediaSources);

        String adTagUriString = intent.getStringExtra(AD_TAG_URI_EXTRA);
        if (adTagUriString != null) {
            Uri adTagUri = Uri.parse(adTagUriString);
            // A different tag releases the old loader so createAdsMediaSource makes a new one; the
            // same tag reuses it.
            if (!adTagUri.equals(loadedAdTagUri)) {
                releaseAdsLoader();
                loadedAdTagUri = adTagUri;
            }
            // If the ads extension cannot be found or constructed, a toast is shown and the plain
            // source plays.
            try {
                mediaSource = createAdsMediaSource(mediaSource, Uri.parse(adTagUriString));
            } catch (Exception e) {
                showNotifyToast(R.string.error_ima_not_loaded);
            }
        } else {
            // No tag in the intent releases any loader left from an earlier call.
            releaseAdsLoader();
        }

        // With a resume point the player seeks there and keeps that position on prepare; without
        // one, prepare resets to the default position. The final false keeps the player's state.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            mPlayer.seekTo(resumeWindow, resumePosition);
        }
        mPlayer.prepare(mediaSource, !haveResumePosition, false);
        inErrorState = false;

        // Menus are built from whatever tracks the selector knows now; onReadyPrepared rebuilds
        // them once the stream is ready.
        updateConfigMenuVisibilities();
        DeviceUtils.setKeepScreenOn(mAct, shouldAutoPlay);
    }

    /**
     * Captures play-when-ready and the resume point from the player before releasing it, since
     * both are read from the player. Afterwards bPrepared is false and the selector, helper and
     * logger are null, which the menu code checks for.
     */
    private void releasePlayer() {
        if (mPlayer == null) {
            return;
        }
        mDebugViewHelper.stop();
        mDebugViewHelper = null;
        shouldAutoPlay = mPlayer.getPlayWhenReady();
        updateResumePosition();
        mPlayer.release();
        mPlayer = null;
        bPrepared = false;
        mTrackSelector = null;
        mTrackSelectionHelper = null;
        mEventLogger = null;
    }

    private void updateResumePosition() {
        resumeWindow = mPlayer.getCurrentWindowIndex();
        // Negative content positions are clamped to 0.
        resumePosition = Math.max(0, mPlayer.getContentPosition());
    }

    /**
     * Both fields go back to unset, so the next prepare starts from the default position.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Maps a DRM scheme name to its UUID, ignoring case: "Widevine" gives C.WIDEVINE_UUID. Any
     * other text must parse as a UUID string, otherwise UnsupportedDrmException with
     * REASON_UNSUPPORTED_SCHEME is thrown.
     */
    public static UUID getDrmUuid(String typeString) throws UnsupportedDrmException {
        switch (Util.toLowerInvariant(typeString)) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                try {
                    return UUID.fromString(typeString);
                } catch (RuntimeException e) {
                    throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
                }
        }
    }

    /**
     * Guesses the stream type from the URL, with the override extension appended only for the
     * guess, and returns the matching ExoPlayer source built on the media factory. A URI ending in
     * /live with extension mpd is guessed as /live.mpd, but the source still loads the original
     * URI. Unknown types fall back to HLS with a warning.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension, @Nullable Handler handler,
                                         @Nullable MediaSourceEventListener listener) {
        VideoItem item = new VideoItem("", uri.toString() + (TextUtils.isEmpty(overrideExtension) ? "" : "." + overrideExtension), VideoItem.TYPE_UNKNOWN);
        int type = item.guessVideoType();
        switch (type) {
            // Both HLS types become HLS. TYPE_HLS_MP2 also forces the software decoder flag, but
            // that flag only takes effect when the player is next rebuilt.
            case VideoItem.TYPE_HLS_AVC:
                return new HlsMediaSource.Factory(mMediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            case VideoItem.TYPE_HLS_MP2:
                // This stream type is always played with the software decoder.
                bForceUseSoftwareDecoder = true;
                return new HlsMediaSource.Factory(mMediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            case VideoItem.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mMediaDataSourceFactory),
                        mManifestDataSourceFactory).createMediaSource(uri, handler, listener);
            case VideoItem.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mMediaDataSourceFactory),
                        mManifestDataSourceFactory).createMediaSource(uri, handler, listener);
            case VideoItem.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(mMediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            default: {
                Log.w(TAG, "buildMediaSource: Unsupported type: " + type);
                return new HlsMediaSource.Factory(mMediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            }
        }
    }

    /**
     * Builds a DRM session manager whose license requests go through an HTTP factory without the
     * bandwidth meter.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
                                                                              String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            // Properties come as name, value pairs, and an odd trailing name is ignored: ["a",
            // "1", "b"] sets only a=1.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager<>(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback,
                null, mainHandler, mEventLogger, multiSession);
    }

    /**
     * Both builders delegate to FrameworkManager and pass the shared meter only when asked.
     */
    private DataSource.Factory buildOkHttpDataSourceFactory(boolean useBandwidthMeter) {
        return FrameworkManager.buildOkHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return FrameworkManager.buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Wraps the content source in an AdsMediaSource. The class lookup runs on every call and
     * throws when the IMA extension is absent, which initializePlayer catches.
     */
    private MediaSource createAdsMediaSource(MediaSource mediaSource, Uri adTagUri)
            throws Exception {
        Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
        // Loader and ad UI container are created once and reused until releaseAdsLoader; the
        // container goes into the player view's overlay frame.
        if (adsLoader == null) {
            // Load the extension source using reflection so this library doesn't have to depend on it.
            // The ads loader is reused for multiple ad playbacks, so that ads are not fetched again.
            adsLoader = (AdsLoader) loaderClass.getConstructor(Context.class, Uri.class)
                    .newInstance(mAct, adTagUri);
            adUiViewGroup = new FrameLayout(mAct);
            mExoPlayerView.getOverlayFrameLayout().addView(adUiViewGroup);
        }
        // Ad media go through the same type guessing as content, with no extension override.
        AdsMediaSource.MediaSourceFactory adMediaSourceFactory = new AdsMediaSource.MediaSourceFactory() {
            @Override
            public MediaSource createMediaSource(Uri uri, @Nullable Handler handler,
                                                 @Nullable MediaSourceEventListener listener) {
                return buildMediaSource(uri, null, handler, listener);
            }

            @Override
            public int[] getSupportedTypes() {
                return new int[]{C.TYPE_DASH, C.TYPE_SS, C.TYPE_HLS, C.TYPE_OTHER};
            }
        };
        return new AdsMediaSource(mediaSource, adMediaSourceFactory, adsLoader, adUiViewGroup, mainHandler, mEventLogger);
    }

    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            loadedAdTagUri = null;
            // Clears every view in the overlay frame, not only the ad container.
            mExoPlayerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        if (inErrorState) {
            // This will only occur if the user has performed a seek whilst in the error state. Update the
            // resume position so that if the user then retries, playback will resume from the position to
            // which they seeked.
            updateResumePosition();
        }
    }

    /**
     * Keeps the last window of the newest non-empty timeline; the time-shift playlist path checks
     * its duration before seeking to 0. An empty timeline leaves the previous window in place.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        if(!timeline.isEmpty()) {
            timeline.getWindow(timeline.getWindowCount()-1, mMediaTimelineWindow);
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d(TAG, "onShuffleModeEnabledChanged [" + shuffleModeEnabled + "]");
        mPlayer.setShuffleModeEnabled(shuffleModeEnabled);
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    /**
     * Filled by onTimelineChanged; created in onActivityCreated, so it is null before then.
     */
    private Timeline.Window mMediaTimelineWindow;

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Handles an error along one of three paths. During a catch-up extension it rolls back to the
     * saved URL and rebuilds. An FFmpeg decoder failure retries with platform decoders. Anything
     * else shows a decoder message where one applies, then either re-prepares from the default
     * position after falling behind the live window or records the resume point and shows the
     * controls.
     */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Clearing this lets the next READY run onReadyPrepared again.
        bPrepared = false;
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).hideWorkingBar();
        }

        if (bTryExtendCatchup) {
            bTryExtendCatchup = false;
            mMediaUrl = mMediaUrlBeforeTryExtendCatchup;
            // The holder is re-parsed from the restored URL, which replaces the object whose start
            // or stop time was edited.
            mEpisodeHolder = FrameworkManager.getForceUseProtocolVLB() ? StreamUtils.parseUrlVlbProtocol(mMediaUrl) :
                    StreamUtils.parseUrlMcbProtocol(mMediaUrl);
            // With a saved position, resume 5 s before the old end, so 3,600,000 becomes
            // 3,595,000; otherwise start at 0.
            mSavedMediaPosition = (mSavedMediaPosition > 0) ?  mMediaDurationBeforeTryExtendCatchup - 5000 : 0;
            Log.w(TAG, "Streaming Server Not Support Extend Catchup Video!! try play at last video position");
            mSavedStatePlaying = bSavedStatePlayingBeforeTryExtendCatchup;
            shouldAutoPlay = mSavedStatePlaying;
            releasePlayer();
            initializePlayer();
        } else {
            // Dims both 10-minute buttons to 40% opacity.
            mImageBackward10Mins.setAlpha(0.4f);
            mImageForward10Mins.setAlpha(0.4f);

            String errorString = null;
            // For decoder initialization failures the message covers four cases: a failed decoder
            // query, no secure decoder for the MIME type, no decoder for it, or a named decoder
            // that could not be instantiated.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.decoderName == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder,
                                    decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.decoderName);
                    }
                } else if(cause instanceof FFmpegDecoderException) {
                    // Turns the flag off and rebuilds with autoplay; returning here skips the
                    // error state and the state listener.
                    Log.w(TAG, "FFmpegDecoder Initialization failed!! Try H/W MediaCodec instead");
                    bForceUseSoftwareDecoder = false;
                    mSavedStatePlaying = true;
                    shouldAutoPlay = true;
                    releasePlayer();
                    initializePlayer();
                    return;
                }
            }
            if (errorString != null) {
                showNotifyToast(errorString);
            }
            // Set before the recovery paths, so seeks made while stuck update the resume position.
            inErrorState = true;
            // Behind the live window the resume point is dropped and the existing player is
            // re-prepared at the default position.
            if (isBehindLiveWindow(e)) {
                clearResumePosition();
                initializePlayer();
            } else {
                updateResumePosition();
                updateConfigMenuVisibilities();
                showTitleControlBars();
            }
            // The state listener sees every error outside the rollback and FFmpeg paths, including
            // those recovered from the live window.
            if (mPlayerStateListener != null) {
                mPlayerStateListener.onPlayerError(e);
            }
        }
    }

    /**
     * Runs the unsupported-track check once per new track group array; the comparison is by
     * reference.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        if (trackGroups != mLastSeenTrackGroupArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showNotifyToast(R.string.error_unsupported_video);
                }
                if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showNotifyToast(R.string.error_unsupported_audio);
                }
            }
            mLastSeenTrackGroupArray = trackGroups;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onRenderedFirstFrame() {
        // Do nothing.
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                              int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
                              long elapsedRealtimeMs) { }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
                                long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) { }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                               int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
                               long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) { }

    /**
     * Any load error is turned into a source-type ExoPlaybackException and handled by
     * onPlayerError, including a catch-up rollback.
     */
    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs,
                            long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error,
                            boolean wasCanceled) {
        onPlayerError(ExoPlaybackException.createForSource(error));
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) { }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat,
                                          int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) { }

    /**
     * Walks the source exception's cause chain looking for a BehindLiveWindowException; non-source
     * errors answer false.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Runs once per preparation, on the first READY. It shows the bars, reapplies mode visibility,
     * picks the start position from the time-shift mode or holder dates, reports a finished
     * catch-up extension, and starts playback if the saved state was playing.
     */
    private void onReadyPrepared() {
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).hideWorkingBar();
        }
        showTitleControlBars();
        // The bars hide automatically only when playback will start; a paused start keeps them up.
        if (mSavedStatePlaying) {
            delayHideTitleControlBars(secHideTitleControlBars);
        } else {
            // Do nothing
        }
        if (bUseLiveOnly || bUseAdsMode || bUseMinimalMode) {
            mImageBackward10Mins.setVisibility(View.GONE);
            mImageForward10Mins.setVisibility(View.GONE);
        }
        if (bUseChromelessMode || bUseBasicMode) {
            mImageBackward10Mins.setVisibility(View.GONE);
            mImageForward10Mins.setVisibility(View.GONE);
            mImagePlayLarge.setVisibility(View.GONE);
        }
        if (bUseChromelessMode) {
            mTitleBar.setVisibility(View.GONE);
            mMediaController.setVisibility(View.GONE);
        } else {
            mTitleBar.setVisibility(bEnableTitle?View.VISIBLE:View.GONE);
        }
        if (!bEnableMediaController) {
            mMediaController.hide();
        }
        if (bUseAdsMode || bUseMinimalMode) {
            mMediaController.updateControllerUiMode();
        }
        // For VLB time-shift the holder takes the current window length as its maximum time-shift
        // duration.
        if (isUseTimeShiftOfVLB()) {
            if (mEpisodeHolder != null) {
                mEpisodeHolder.setMaxTimeShiftDuration(getDuration());
            }
        }
        // First match wins. VLB time-shift without a seek date goes to the live edge without
        // seeking, since its position comes from mTimeShiftDuration. An API live stream with a
        // seek date replays from that moment. Otherwise, outside MCB time-shift, the saved
        // position is used, or the seek date minus the start date when that is positive.
        if (isUseTimeShiftOfVLB() &&
                (mEpisodeHolder == null || mEpisodeHolder.dtSeek == null) && getDuration()>0) {
            mSavedMediaPosition = getDuration();
            mTimeShiftDuration = 0;
        } else if(mEpisodeHolder != null && mEpisodeHolder.vdoUseApiProtocol &&
                mEpisodeHolder.dtStop == null &&
                mEpisodeHolder.dtSeek != null) {

            // With duration 7,200,000 and a seek date 60,000 ms ago, playback seeks to 7,140,000;
            // the seek date is then cleared.
            Date currDate = new Date();
            int pastTime = (int) (currDate.getTime() - mEpisodeHolder.dtSeek.getTime());
            mSavedMediaPosition = getDuration()-pastTime;
            mEpisodeHolder.dtSeek = null;
            seekTo(mSavedMediaPosition);
        } else if (!bUseTimeShiftMCB) {
            // Start 20:00 and seek 20:15 give 900,000 ms; a seek date before the start keeps the
            // saved position. Clearing the seek date stops later preparations from reusing it.
            if(mEpisodeHolder != null &&  mEpisodeHolder.dtSeek != null && mEpisodeHolder.dtStart != null) {
                int newPlayPos = (int)(mEpisodeHolder.dtSeek.getTime()-mEpisodeHolder.dtStart.getTime());
                if (newPlayPos>0)
                {
                    mSavedMediaPosition = newPlayPos;
                }
                mEpisodeHolder.dtSeek = null;
            }
            seekTo(mSavedMediaPosition);
        }

        // Reports which way the extension went: the backward path saved position 0, the forward
        // path a positive one.
        if (bTryExtendCatchup) {
            bTryExtendCatchup = false;
            // Backward 10 Mins
            if (mSavedMediaPosition == 0) {
                showNotifyToast(R.string.msg_backward_10mins);
            } else if (mSavedMediaPosition > 0) {
                showNotifyToast(R.string.msg_forward_10mins);
            }
        }

        if (mSavedStatePlaying) {
            start();
        }

        updateConfigMenuVisibilities();
    }

    /**
     * At the end of playback the screen may turn off again, and phones leave fullscreen unless
     * standalone, ads mode or auto-return is off.
     */
    private void onEndedCompletion() {
        DeviceUtils.setKeepScreenOn(getActivity(), false);
        if (!DeviceUtils.isTablet(getActivity()) &&
                !bUseStandalonePlayer &&
                !bUseAdsMode &&
                bEnableAutoRotateReturnFromFullscreen) {
            setFullscreen(false);
        }
        showTitleControlBars();
    }

    /**
     * Records which renderer handles audio, video and text, rebuilds the three track submenus, and
     * shows a main menu row only for types that have tracks. Without a player and helper it
     * returns without changes.
     */
    private void updateConfigMenuVisibilities() {
        if (mPlayer == null || mTrackSelectionHelper == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            // Renderers with no track groups are skipped, so a type keeps whatever renderer index
            // was last recorded for it.
            for (int i = 0; i < trackInfo.length; i++) {
                TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
                if (trackGroups.length != 0) {
                    switch (mPlayer.getRendererType(i)) {
                        case C.TRACK_TYPE_AUDIO:
                            mTrackSelectionHelper.setTrackRendererId(C.TRACK_TYPE_AUDIO, i);
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            mTrackSelectionHelper.setTrackRendererId(C.TRACK_TYPE_VIDEO, i);
                            break;
                        case C.TRACK_TYPE_TEXT:
                            mTrackSelectionHelper.setTrackRendererId(C.TRACK_TYPE_TEXT, i);
                            break;
                    }
                }
            }
        }

        AQuery aQuery = new AQuery(mConfigPanel);
        LinearLayout parentView;

        parentView = (LinearLayout) aQuery.id(R.id.submenu_config_audio_items).getView();
        setupConfigMenuWithTracks(C.TRACK_TYPE_AUDIO, parentView, null);

        parentView = (LinearLayout) aQuery.id(R.id.submenu_config_video_items).getView();
        setupConfigMenuWithTracks(C.TRACK_TYPE_VIDEO, parentView, null);

        parentView = (LinearLayout) aQuery.id(R.id.submenu_config_subtitle_items).getView();
        setupConfigMenuWithTracks(C.TRACK_TYPE_TEXT, parentView, null);

        mConfigMenuAudio.setVisibility(mTrackSelectionHelper.haveTracks(C.TRACK_TYPE_AUDIO)?View.VISIBLE:View.GONE);
        mConfigMenuVideo.setVisibility(mTrackSelectionHelper.haveTracks(C.TRACK_TYPE_VIDEO)?View.VISIBLE:View.GONE);
        mConfigMenuSubtitle.setVisibility(mTrackSelectionHelper.haveTracks(C.TRACK_TYPE_TEXT)?View.VISIBLE:View.GONE);
        if (mPlayer != null) {
            // A single text track whose generated name ends in " #1" hides the subtitle row.
            Format trackFormat = mTrackSelectionHelper.getTrackFormat(C.TRACK_TYPE_TEXT, 0, 0);
            int trackCount = mTrackSelectionHelper.getTrackCount(C.TRACK_TYPE_TEXT);
            if (trackCount == 1) {
                String sLabel = TCTrackSelectionHelper.buildTrackName(trackFormat, 0);
                if (sLabel.endsWith(" #1")) {
                    mConfigMenuSubtitle.setVisibility(View.GONE);
                }
            }
        }

        updateConfigMenuValues();
    }

    private void updateConfigMenuValues() {
        AQuery aQuery = new AQuery(mConfigPanel);
        aQuery.id(R.id.menu_config_audio_value).text(mCurrentConfigAudio);
        aQuery.id(R.id.menu_config_video_value).text(mCurrentConfigVideo);
        aQuery.id(R.id.menu_config_subtitle_value).text(mCurrentConfigSubTitle);
    }

    /**
     * Applies a track menu choice. A button tagged 0 clears overrides; for audio and text it also
     * disables the renderer, while for video it leaves adaptive selection on. Any other button
     * enables the renderer and fixes the selection to the group and track stored on it. Returns
     * false without a player.
     */
    private boolean onConfigMenuTrackItemClick(int trackType, RadioButton radioButton) {
        if (mPlayer == null) {
            return false;
        }
        if (trackType == C.TRACK_TYPE_AUDIO) {
            mCurrentConfigAudio = radioButton.getText().toString();
        }
        if (trackType == C.TRACK_TYPE_VIDEO) {
            mCurrentConfigVideo = radioButton.getText().toString();
        }
        if (trackType == C.TRACK_TYPE_TEXT) {
            mCurrentConfigSubTitle = radioButton.getText().toString();
        }

        // Renderer index and groups come from the selector's current mapping, which matches the
        // menu only while the tracks are unchanged since it was built.
        int rendererIndex = mTrackSelectionHelper.getTrackRendererId(trackType);
        MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

        if ((Integer)radioButton.getTag(R.string.key_track_type) == 0) {
            mTrackSelector.clearSelectionOverrides(rendererIndex);
            if (trackType == C.TRACK_TYPE_AUDIO || trackType == C.TRACK_TYPE_TEXT) {
                mTrackSelector.setRendererDisabled(rendererIndex, true);
            }
        } else {
            mTrackSelector.setRendererDisabled(rendererIndex, false);
            Pair<Integer, Integer> groupIndexPairTag = (Pair<Integer, Integer>)radioButton.getTag(R.string.key_track_index_pair);
            int groupIndex = groupIndexPairTag.first;
            int trackIndex = groupIndexPairTag.second;
            MappingTrackSelector.SelectionOverride override;
            override = new MappingTrackSelector.SelectionOverride(TCTrackSelectionHelper.FIXED_TRACK_FACTORY , groupIndex, trackIndex);
            mTrackSelector.setSelectionOverride(rendererIndex, trackGroups, override);
        }
        updateConfigMenuValues();
        // After 300 ms the panel closes through toggleConfigControl, which first flips back to the
        // main page when a submenu is showing.
        if (bHideConfigMenuAfterSelected) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleConfigControl();
                }
            }, 300);
        }
        return true;
    }

    /**
     * Inflates one menu radio button; key_track_type holds 0 for Off/Auto or CONFIG_MENU_OFFSET
     * plus the track index.
     */
    private RadioButton getRadioButton(int trackType, String title) {
        RadioButton radioButton = (RadioButton) mAct.getLayoutInflater().inflate(R.layout.view_exo_config_radio_button, null);
        radioButton.setButtonDrawable(R.drawable.radio_button_drawable_config_menu);
        radioButton.setTag(R.string.key_track_type, trackType);

        radioButton.setText(title);
        return radioButton;
    }

    /**
     * Unknown until a player and logger exist; afterwards it reports the decoder type the logger
     * last recorded.
     */
    public int getCurrentVideoDecoderType() {
        int decoderType = StreamUtils.DECODER_TYPE_UNKNOWN;
        if (mPlayer != null && mEventLogger != null) {
            decoderType = mEventLogger.getCurrentVideoDecoderType();
        }
        return decoderType;
    }

    /**
     * Fills parentView with a radio group for one track type and checks the button of the current
     * selection. The first button is the 0-tagged Off/Auto entry; each selectable track after it
     * stores its group and track index pair. The checked label is saved as the current value.
     */
    private void setupConfigMenuWithTracks(final int trackType, LinearLayout parentView, final View.OnClickListener customActionClickListener) {
        if (getActivity() == null || mPlayer == null || parentView == null) {
            return;
        }

        RadioButton radioButton;
        int rendererIndex = mTrackSelectionHelper.getTrackRendererId(trackType);
        int trackCount = mTrackSelectionHelper.getTrackCount(trackType);
        MappingTrackSelector.MappedTrackInfo trackInfo = mTrackSelector.getCurrentMappedTrackInfo();

        // A type with no recorded renderer, or no mapping yet, leaves the menu as it was.
        if (rendererIndex < 0 || trackInfo == null) {
            return;
        }

        TrackGroupArray trackGroups;
        boolean[] trackGroupsAdaptive;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        trackGroupsAdaptive = new boolean[trackGroups.length];
        for (int i = 0; i < trackGroups.length; i++) {
            trackGroupsAdaptive[i] = mAdaptiveVideoTrackSelectionFactory != null
                    && trackInfo.getAdaptiveSupport(rendererIndex, i, true)
                    != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
                    && trackGroups.get(i).length > 1;
        }

        parentView.removeAllViews();
        RadioGroup radioGroup = new RadioGroup(getActivity());
        parentView.addView(radioGroup);

        String sCurrentTitle = "";
        // Video: no tracks gives Off, several give Auto, and exactly one gives a single entry
        // named after the playing format, with the per-track loop skipped.
        if (trackType == C.TRACK_TYPE_VIDEO) {
            if (trackCount < 1) {
                radioButton = getRadioButton(0, mAct.getString(R.string.off));
            } else if (trackCount > 1) {
                radioButton = getRadioButton(0, mAct.getString(R.string.auto));
            } else {
                Format format = mPlayer.getVideoFormat();
                radioButton = getRadioButton(0, TCTrackSelectionHelper.buildTrackName(format, 0));
            }
        } else if(trackType == C.TRACK_TYPE_AUDIO || trackType == C.TRACK_TYPE_TEXT) {
            radioButton = getRadioButton(0, mAct.getString(R.string.off));
        } else {
            radioButton = null;
        }
        if (radioButton != null) {
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfigMenuTrackItemClick(trackType, (RadioButton) v);
                }
            });
            radioGroup.addView(radioButton);
        }
        // The index passed to buildTrackName keeps counting across groups and skips empty
        // subtitles, unlike trackIndexItem.
        int trackIndex = 0;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            if (trackType == C.TRACK_TYPE_VIDEO && trackCount == 1) {
                break;
            }
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            boolean adaptiveSupported = trackGroupsAdaptive[groupIndex];
            for (int trackIndexItem = 0; trackIndexItem < trackGroup.length; trackIndexItem++) {
                Format format = trackGroup.getFormat(trackIndexItem);
                // Subtitle tracks the helper reports as empty get no button.
                if(mTrackSelectionHelper.isEmptySubtitleTrack(trackType, format)) {
                    continue;
                }
                Format dataFormat = trackGroup.getFormat(trackIndexItem);
                radioButton = getRadioButton(CONFIG_MENU_OFFSET + trackIndexItem,
                        TCTrackSelectionHelper.buildTrackName(dataFormat, trackIndex++));
                // Tracks neither handled nor merely beyond capabilities are shown disabled at 70%
                // opacity and carry no index pair, so they cannot be chosen.
                if (trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndexItem)
                        != RendererCapabilities.FORMAT_HANDLED
                        && trackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndexItem)
                        != RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES) {
                    radioButton.setFocusable(false);
                    radioButton.setEnabled(false);
                    radioButton.setAlpha(0.7f);
                } else {
                    radioButton.setFocusable(true);
                    radioButton.setTag(R.string.key_track_index_pair, Pair.create(groupIndex, trackIndexItem));
                }
                // A custom listener replaces the default selection handling; every call in this
                // class passes null.
                radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customActionClickListener!=null) {
                            customActionClickListener.onClick(v);
                        } else {
                            onConfigMenuTrackItemClick(trackType, (RadioButton) v);
                        }
                    }
                });
                radioGroup.addView(radioButton);
            }
        }
        // For video with an override and several tracks, the checked button is 1 plus the
        // selection's index, so index 2 checks the fourth child; otherwise Auto at 0.
        TrackSelection selection = mPlayer.getCurrentTrackSelections().get(rendererIndex);
        if (trackType == C.TRACK_TYPE_VIDEO) {
            boolean hasOverride = mTrackSelector.getSelectionOverride(rendererIndex, trackGroups) != null;
            int callAt = trackCount > 1 && hasOverride && selection != null? 1 + selection.getSelectedIndex() : 0;
            radioButton = (RadioButton) radioGroup.getChildAt(callAt);
            radioButton.setChecked(true);
            sCurrentTitle = radioButton.getText().toString();
        }else {
            // For audio and text, the checked button is the one whose stored pair equals the
            // selection's group and in-group index; with no match or no selection it is Off at 0.
            int callAt = 0;
            if (trackCount>0 && selection != null) {
                Pair<Integer, Integer> selectedPair = Pair.create(trackGroups.indexOf(selection.getTrackGroup()),
                        selection.getSelectedIndexInTrackGroup());
                for (int i = 1; i < radioGroup.getChildCount(); i++) {
                    if (selectedPair.equals(radioGroup.getChildAt(i).getTag(R.string.key_track_index_pair))) {
                        callAt = i;
                        break;
                    }
                }
            }
            radioButton = (RadioButton) radioGroup.getChildAt(callAt);
            radioButton.setChecked(true);
            sCurrentTitle = radioButton.getText().toString();
        }

        if (trackType == C.TRACK_TYPE_AUDIO) {
            mCurrentConfigAudio = sCurrentTitle;
        }
        if (trackType == C.TRACK_TYPE_VIDEO) {
            mCurrentConfigVideo = sCurrentTitle;
        }
        if (trackType == C.TRACK_TYPE_TEXT) {
            mCurrentConfigSubTitle = sCurrentTitle;
        }
    }

    /**
     * Stores the new size and reapplies the aspect-ratio rules, then forwards the size to the
     * state listener, including the width rewrite below.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
        // A 544 × 576 frame is handled as 720 wide from here on.
        if (width == 544 && height == 576) {
            width = 720;
        }
        if (mPlayer != null) {
            if (getCurrentVideoDecoderType() == StreamUtils.DECODER_TYPE_SW) {
                showDebugInfo("[S/W] Video Size : " + width + " x " + height);
            } else {
                showDebugInfo("[H/W] Video Size : " + width + " x " + height);
            }
        }
        mCurrentVideoW = width;
        mCurrentVideoH = height;
        mVideoPixelWidthAspectRatio = pixelWidthHeightRatio;
        checkSetVideoFrameAspectRatio();
        if (mPlayerStateListener != null) {
            mPlayerStateListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    /**
     * Updates the debug text, reacts to READY and ENDED, forwards the change to the state listener
     * and refreshes the controller icons.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        if(playbackState == Player.STATE_ENDED) {
            showTitleControlBars();
        }
        if (!playWhenReady) {
            showDebugInfo("PAUSE/STOP");
        }
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                text += "buffering";
                showDebugInfo("BUFFERING");
                break;
            case Player.STATE_ENDED:
                text += "ended";
                onEndedCompletion();
                showDebugInfo("END");
                break;
            case Player.STATE_IDLE:
                text += "idle";
                break;
            case Player.STATE_READY:
                text += "ready";
                mProgressBarLoading.setVisibility(View.GONE);
                // The first READY after each prepare triggers onReadyPrepared; later READY states
                // after buffering do not.
                if (!bPrepared) {
                    bPrepared = true;
                    onReadyPrepared();
                }
                if (getCurrentVideoDecoderType() == StreamUtils.DECODER_TYPE_SW) {
                    showDebugInfo("[S/W] Video Size : " + mCurrentVideoW + " x " + mCurrentVideoH);
                } else {
                    showDebugInfo("[H/W] Video Size : " + mCurrentVideoW + " x " + mCurrentVideoH);
                }
                break;
            default:
                text += "unknown";
                break;
        }
        if (mPlayerStateTextView != null) {
            mPlayerStateTextView.setText(text);
        }
        if (mPlayerStateListener != null) {
            mPlayerStateListener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        // Posted so the controller refreshes after this callback returns.
        mMediaController.post(new Runnable() {

            @Override
            public void run() {
                mMediaController.updatePausePlayIcon();
                mMediaController.updateFullScreenIcon();
            }
        });
    }

    /**
     * Pushes the hide deadline to now plus autoHideTimeSec seconds, never earlier than one already
     * set, and posts the check with a delay of autoHideTimeSec × 1001 ms, so 3 seconds gives 3,003
     * ms.
     */
    public void delayHideTitleControlBars(int autoHideTimeSec) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar is lenient by default, so a seconds value past 59 rolls into the next minute.
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + autoHideTimeSec);
        // A deadline at 10:00:05 is kept when a call at 10:00:01 with 3 seconds asks for 10:00:04;
        // the runnable from that call then finds the deadline unpassed and does nothing.
        if(dateHideTitleControlBars==null) {
            dateHideTitleControlBars = cal.getTime();
        } else if (cal.getTime().getTime() > dateHideTitleControlBars.getTime()) {
            dateHideTitleControlBars = cal.getTime();
        }
        Log.d(TAG, "delayHideTitleControlBars = " + dateHideTitleControlBars);
        handlerHideTitleControlBars.postDelayed(runHideTitleControlBars, autoHideTimeSec*1001);
    }

    /**
     * Uses the controller's visibility as the shared state for all bars. With controller and
     * overlay both disabled only the title bar can appear, and without the controller the bars get
     * a timed hide. An open config panel is closed as well.
     */
    private void toggleControlsVisibility() {
        if (mMediaController.isShowing()) {
            hideTitleControlBars();
        } else if (!bEnableMediaController && !bEnableOverlayControl) {
            showTitleBar();
        } else {
            showTitleControlBars();
        }
        if (bEnableMediaController == false) {
            delayHideTitleControlBars(secHideTitleControlBars);
        }

        if (mConfigPanel.isShown()) {
            toggleConfigControl();
        }
    }

    /**
     * Caps the title at the screen width minus 80 dp: 640 dp gives a 560 dp maximum, converted to
     * pixels.
     */
    public void resizeTitleWidth(Configuration newConfig) {
        if (getActivity() == null || mTextViewTitle==null) {
            return;
        }
        int screenWidthDp = newConfig.screenWidthDp;
        screenWidthDp-=80;
        mTextViewTitle.setMaxWidth(AQUtility.dip2pixel(getActivity(), screenWidthDp));
    }

    public void setMediaControllerVisibility(int visibility) {
        if (mMediaController != null) {
            mMediaController.setRootVisibility(visibility);
        }
    }

    /**
     * Shows the title, overlay and controller (when enabled) and notifies the UI listener, even
     * when individual bars declined to show.
     */
    public void showTitleControlBars() {
        if (getActivity() == null) {
            return;
        }
        showTitleBar();
        showOverlayControlBar();
        if (bEnableMediaController) {
            mMediaController.show();
        }
        if (mUIControlListener!=null) {
            mUIControlListener.onShowControlBar();
        }
    }

    /**
     * The controller is hidden whether or not it is enabled.
     */
    public void hideTitleControlBars() {
        if (getActivity() == null) {
            return;
        }
        hideTitleBar();
        hideOverlayControlBar();
        hideVolumeControl();
        mMediaController.hide();
        if (mUIControlListener!=null) {
            mUIControlListener.onHideControlBar();
        }
    }

    /**
     * The title bar appears only for standalone players or when titles are enabled, and only if
     * there is a title or one of the four icon listeners.
     */
    public void showTitleBar() {
        if(bUseChromelessMode ||
                getActivity() == null || mTitleBar == null || mTitleBar.isShown()) {
            return;
        }
        if(!bUseStandalonePlayer && !bEnableTitle) {
            return;
        }
        if (TextUtils.isEmpty(mTitle) &&
                mEpgListener == null &&
                mCommentListener == null &&
                mRemoteListener == null &&
                mShareListener == null
                ) {
            return;
        }
        if (mTitleBar != null) {
            animFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            animFadeIn.setDuration(300);
            mTitleBar.setAnimation(animFadeIn);
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar() {
        if(getActivity() == null || mTitleBar == null || !mTitleBar.isShown()) {
            return;
        }
        animFadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        animFadeOut.setDuration(250);
        mTitleBar.setAnimation(animFadeOut);
        mTitleBar.setVisibility(View.GONE);
    }

    public void showOverlayControlBar() {
        if (getActivity() == null || mOverlayControlBar == null) {
            return;
        }
        // Overlay buttons never appear in chromeless or basic mode or when overlay control is
        // disabled.
        if (!bEnableOverlayControl || bUseChromelessMode || bUseBasicMode) {
            return;
        }
        if (!isPlaying()) {
            mImagePlayLarge.setImageResource(R.drawable.image_media_play_large);
        } else {
            mImagePlayLarge.setImageResource(R.drawable.image_media_pause_large);
        }
        // The fade applies only when the bar was hidden; repeated calls just refresh the icon.
        if(!mOverlayControlBar.isShown()) {
            animFadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            animFadeIn.setDuration(300);
            mOverlayControlBar.setAnimation(animFadeIn);

            mImagePlayLarge.setAnimation(animFadeIn);
        }
        mOverlayControlBar.setVisibility(View.VISIBLE);

        mImagePlayLarge.setVisibility(View.VISIBLE);
    }

    public void hideOverlayControlBar() {
        if(getActivity() == null || mOverlayControlBar == null) {
            return;
        }
        // While paused, the large play icon stays visible as the bar hides.
        if (isPlaying()) {
            mImagePlayLarge.setVisibility(View.GONE);
        }
        if (mOverlayControlBar.isShown()) {
            animFadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            animFadeOut.setDuration(250);
            mOverlayControlBar.setAnimation(animFadeOut);
        }
        mOverlayControlBar.setVisibility(View.GONE);
    }

    public void showVolumeControl() {
        if(getActivity() == null || mVolumeBar == null || mVolumeBar.isShown()) {
            return;
        }
        updateVolumeBar();
        mVolumeBar.setVisibility(View.VISIBLE);
    }

    public void hideVolumeControl() {
        if(getActivity() == null || mVolumeBar == null || !mVolumeBar.isShown()) {
            return;
        }
        mVolumeBar.setVisibility(View.GONE);
    }

    /**
     * When the music stream is at 0, the bar shows the system stream's range and level instead.
     */
    private void updateVolumeBar() {
        if (mSeekbarVolume == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            mSeekbarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
            mSeekbarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
        } else {
            mSeekbarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mSeekbarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * Steps the music stream volume for a volume key and mirrors it on the bar. Other keys return
     * false with no change; for volume keys the result is whether the volume bar is visible, not
     * whether the volume changed.
     */
    public boolean adjustVolume(int keyCode) {
        if (mSeekbarVolume == null) {
            return false;
        }
        if((keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP)) {
            return false;
        }
        int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ?
                AudioManager.ADJUST_LOWER :
                AudioManager.ADJUST_RAISE;
        if (getActivity() != null) {
            AudioManager audioManager = (AudioManager) getActivity().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0);
                mSeekbarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                mSeekbarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
        if (bEnableMediaController) {
            mMediaController.show(); // display the volume UI
        }
        return mVolumeBar.isShown();
    }

    /**
     * Opening or closing the volume bar also closes the config panel without animation.
     */
    @Override
    public void toggleVolumeControl() {
        if (mVolumeBar == null) {
            return;
        }
        if (mVolumeBar.isShown()) {
            hideVolumeControl();
        } else {
            showVolumeControl();
        }
        if (mConfigPanel!=null && mConfigPanel.isShown()) {
            mConfigPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens or closes the config panel. Without a player it stays closed and a loading toast
     * appears. Closing from a submenu first flips back to the main page and fades out 500 ms
     * later; the fades use the animation objects last loaded by the bar methods.
     */
    @Override
    public void toggleConfigControl() {
        if (mConfigPanel == null) {
            return;
        }
        hideVolumeControl();
        if (mPlayer == null) {
            mConfigPanel.setVisibility(View.GONE);
            showNotifyToast(R.string.msg_loading);
            return;
        }
        final AQuery aqOverlayContainer = new AQuery(mConfigPanel);

        if (mConfigPanel.isShown()) {
            if (mConfigFlipper.getDisplayedChild() == 0) {
                aqOverlayContainer.id(mConfigPanel).animate(animFadeOut).gone();
            } else {
                mConfigFlipper.setInAnimation(getActivity(), R.anim.in_left);
                mConfigFlipper.setOutAnimation(getActivity(), R.anim.out_right);
                mConfigFlipper.setDisplayedChild(0);
                mConfigPanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aqOverlayContainer.id(mConfigPanel).animate(animFadeOut).gone();
                    }
                }, 500);

            }
        } else {
            aqOverlayContainer.id(mConfigPanel).animate(animFadeIn).visible();
        }
    }

    /**
     * Asks for a hide now: the deadline moves to the current time if that is later, and the check
     * is posted at once.
     */
    @Override
    public void onControllerTimeout() {
        Log.d(TAG, "onControllerTimeout hideOverlayControlBar");
        delayHideTitleControlBars(0);
    }

    @Override
    public boolean isConfigControlShown() {
        if (mConfigPanel == null) {
            return false;
        }
        return mConfigPanel.isShown();
    }

    /**
     * Decides between stretching and keeping the aspect ratio. It starts from the stretch
     * preference, and each later rule overrides the earlier ones: fullscreen on a screen below 1.5
     * keeps ratio, a portrait-video player whose video and screen ratios differ by more than 0.05
     * keeps ratio, fullscreen with ratios within 0.05 stretches, and a tall video in a wide view
     * keeps ratio.
     */
    public void checkSetVideoFrameAspectRatio() {

        if (getActivity() == null) {
            return;
        }

        boolean addSpace = mPrefVideoAspectRatioMode == FrameworkManager.PREF_EXO_VIDEO_STRETCH;
        float widthHeightRatio = DeviceUtils.getAspectRatio(mCurrentVideoW, mCurrentVideoH);
        float fullscreenScaleDiff = Math.abs(widthHeightRatio - DeviceUtils.getScreenAspectRatio(getActivity()));
        if (mSavedFullScreen && DeviceUtils.getScreenAspectRatio(getActivity()) < 1.5f) {
            addSpace = false;
        }
        if (bUsePortraitVideo && fullscreenScaleDiff>0.05f) {
            addSpace = false;
        }
        // A 1280 × 720 video, about 1.78, shown fullscreen on a screen whose ratio is also about
        // 1.78 differs by almost 0, so it stretches even under the keep-ratio preference.
        if (mSavedFullScreen && fullscreenScaleDiff<=0.05f) {
            addSpace = true;
        }
        if (mCurrentVideoW < mCurrentVideoH &&
                mScreenView.getWidth()>mScreenView.getHeight()) {
            addSpace = false;
        }
        checkSetVideoFrameAspectRatio(addSpace);
    }

    /**
     * Applies the choice to the player view. Stretch uses zoom when fullscreen, zoom is enabled in
     * FrameworkManager, the ratios differ by more than 0.05 and the video is wider than 1.5;
     * otherwise fill. Keep uses fit.
     */
    private void checkSetVideoFrameAspectRatio(boolean addSpace) {
        if (getActivity() == null) {
            return;
        }
        float widthHeightRatio = DeviceUtils.getAspectRatio(mCurrentVideoW, mCurrentVideoH);
        float fullscreenScaleDiff = Math.abs(widthHeightRatio - DeviceUtils.getScreenAspectRatio(getActivity()));

        if (addSpace) {
            Log.d(TAG, "Stretch Mode");
            if (mSavedFullScreen && FrameworkManager.isUseZoomFullView() &&
                    fullscreenScaleDiff>0.05f && widthHeightRatio>1.5f) {
                mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            } else {
                mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                // In fill mode a fullscreen video narrower than 1.5 gets a forced 16:9 frame.
                if (mSavedFullScreen && widthHeightRatio<1.5f) {
                    mAspectRatioVideoFrame.setAspectRatio(16/(float)9);
                }
            }
        } else {
            Log.d(TAG, "Keep Aspect Ratio Mode");
            mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    /**
     * Copies the debug, aspect and decoder preferences into this fragment; the size limit
     * preference applies only off Wi-Fi, and on Wi-Fi mVideoSizeLimit keeps its value.
     */
    public void setExoPlayerPreference() {
        setShowDebugPanel(FrameworkManager.getPrefShowDebugPanel());
        setVideoAspectRatioMode(FrameworkManager.getPrefVideoAspectRatio());
        setDecoderType(FrameworkManager.getPrefDecoderType());
        if (!DeviceUtils.getCurrentNetworkType(mAct).equals("wifi")) {
            setVideoSizeLimit(FrameworkManager.getPrefVideoSizeLimit());
        }
    }

    public void setUIControlListener(PlayerControlListener.UIControlListener uIControlListener) {
        if (uIControlListener == null) {
            return;
        }
        mUIControlListener = uIControlListener;
    }

    /**
     * Wraps the listener so ads mode ignores fullscreen changes and the player container is
     * resized right after each callback: match-parent on entering, the original params on leaving.
     */
    public void setFullscreenListener(final PlayerControlListener.FullscreenListener fullscreenListener) {
        if (fullscreenListener == null) {
            return;
        }
        mFullscreenListener = new PlayerControlListener.FullscreenListener() {

            @Override
            public void onGoToFullscreen() {
                if (bUseAdsMode) {
                    return;
                }
                fullscreenListener.onGoToFullscreen();
                if (mScreenView != null) {
                    mScreenView.setLayoutParams(DeviceUtils.getLayoutParamsBasedOnParent(mScreenView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            @Override
            public void onReturnFromFullscreen() {
                if (bUseAdsMode) {
                    return;
                }
                fullscreenListener.onReturnFromFullscreen();
                if (mScreenView != null) {
                    mScreenView.setLayoutParams(mOriginalContainerLayoutParams);
                }
            }
        };
    }

    public void setFullscreen(boolean bFullscreen) {
        setFullscreen(bFullscreen, false);
    }

    /**
     * Records the new state, then rotates and notifies the listener when auto-rotate or
     * bForceRotate allows it. Entering locks landscape unless the video is portrait; leaving calls
     * lockDeviceOrientation on phones that are not standalone. The controller icon, title width
     * and, 100 ms later, the aspect ratio are refreshed afterwards.
     */
    public void setFullscreen(boolean bFullscreen, boolean bForceRotate) {
        if (bUseAdsMode) {
            return;
        }
        mSavedFullScreen = bFullscreen;
        if (bFullscreen && (bEnableAutoRotateGoToFullscreen||bForceRotate)) {
            if(!bUsePortraitVideo) {
                DeviceUtils.lockDeviceOrientationLandscape(mAct);
            }
            if(mFullscreenListener != null) {
                mFullscreenListener.onGoToFullscreen();
            }
        } else if (bEnableAutoRotateReturnFromFullscreen||bForceRotate) {
            if (!isStandalonePlayer() && !DeviceUtils.isTablet(mAct)) {
                DeviceUtils.lockDeviceOrientation(mAct);
            }
            if(mFullscreenListener != null) {
                mFullscreenListener.onReturnFromFullscreen();
            }
        }
        if(mMediaController != null) {
            mMediaController.updateFullScreenIcon();
        }
        if (getActivity() != null) {
            resizeTitleWidth(getActivity().getResources().getConfiguration());
        }

        // Force delay to adjust Video Frame Ratio
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSetVideoFrameAspectRatio();
            }
        }, 100);

        if (bUseAdsMode) {
            return;
        } else if(mFullscreenListener == null) {
            Log.w(TAG, "PlayerControlListener.FullscreenListener not implemented");
        }
    }

    /**
     * Wraps the listener in a delegating adapter; null is ignored.
     */
    public void setPlayerStateListener(final PlayerControlListener.PlayerStateListener playerStateListener) {
        if (playerStateListener == null) {
            return;
        }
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
            public void onPlayerError(Exception ex) {
                playerStateListener.onPlayerError(ex);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                playerStateListener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                playerStateListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        };
    }

    /**
     * Turns prev/next on, and shows both buttons and wires their clicks when the views already
     * exist.
     */
    public void setPlayerPrevNextListener(PlayerControlListener.PlayerPrevNextListener playerPrevNextListener) {
        if (playerPrevNextListener == null) {
            return;
        }
        bEnablePrevNext = true;
        mPlayerPrevNextListener = playerPrevNextListener;
        if (mImagePrev != null) {
            mImagePrev.setVisibility(View.VISIBLE);
            mImagePrev.setOnClickListener(this);
        }
        if (mImageNext != null) {
            mImageNext.setVisibility(View.VISIBLE);
            mImageNext.setOnClickListener(this);
        }
    }

    /**
     * The four icon setters wrap their listener; onStart shows each icon only if its listener was
     * set before it ran.
     */
    public void setEpgListener(final PlayerControlListener.EpgListener epgListener) {
        if (epgListener == null) {
            return;
        }
        mEpgListener = new PlayerControlListener.EpgListener() {
            @Override
            public void onGotoEpg() {
                epgListener.onGotoEpg();
            }
        };
    }

    public void setShareListener(final PlayerControlListener.ShareListener shareListener) {
        if (shareListener == null) {
            return;
        }
        mShareListener = new PlayerControlListener.ShareListener() {
            @Override
            public void onShare() {
                shareListener.onShare();
            }
        };
    }

    public void setCommentListener(final PlayerControlListener.CommentListener commentListener) {
        if (commentListener == null) {
            return;
        }
        mCommentListener = new PlayerControlListener.CommentListener() {
            @Override
            public void onCommentClicked() {
                commentListener.onCommentClicked();
            }
        };
    }

    public void setRemoteListener(final PlayerControlListener.RemoteListener remoteListener) {
        if (remoteListener == null) {
            return;
        }
        mRemoteListener = new PlayerControlListener.RemoteListener() {
            @Override
            public void onRemoteClicked() {
                remoteListener.onRemoteClicked();
            }
        };
    }

    /**
     * Both icon setters need the icon views looked up in onActivityCreated.
     */
    public void setCommentIcon(int resIconId) {
        mIconComment.setImageResource(resIconId);
    }

    public void setRemoteIcon(int resIconId) {
        mIconRemote.setImageResource(resIconId);
    }

    public void setTitleFont(Typeface typeface) {
        setTitleFont(typeface, 0);
    }

    /**
     * Only stored; onActivityCreated applies it.
     */
    public void setTitleFont(Typeface typeface, int fontSizeSP) {
        mTitleTypeface = typeface;
        mTitleFontSizeSP = fontSizeSP;
    }

    /**
     * Read by onStart and the title bar logic; no view changes here.
     */
    public void setShowVideoTitle(boolean show) {
        bEnableTitle = show;
    }


    public void setShowDebugPanel(boolean show) {
        bPrefShowDebugPanel = show;
        if (mDebugRootView!=null) {
            mDebugRootView.setVisibility(bPrefShowDebugPanel?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Disabling also hides the controller and volume bar at once; enabling shows nothing until the
     * next show call.
     */
    public void setEnableMediaController(boolean enable) {
        bEnableMediaController = enable;
        if (!bEnableMediaController && mMediaController!=null) {
            mMediaController.hide();
            hideVolumeControl();
        }
    }

    public void setEnableOverlayControl(boolean enable) {
        bEnableOverlayControl = enable;
        if (!bEnableOverlayControl) {
            hideOverlayControlBar();
        }
    }

    /**
     * Sets the controller and overlay flags together and hides whatever was disabled.
     */
    public void setEnableMediaControls(boolean enable) {
        bEnableOverlayControl = bEnableMediaController = enable;
        if (!bEnableMediaController && mMediaController!=null) {
            mMediaController.hide();
            hideVolumeControl();
        }
        if (!bEnableOverlayControl) {
            hideOverlayControlBar();
        }
    }

    /**
     * The first flag governs rotation when entering fullscreen, the second when leaving;
     * setFullscreen with bForceRotate bypasses both.
     */
    public void setEnableAutoRotateFullscreen(boolean enableGoToFullscreen, boolean enableReturnFromFullscreen) {
        bEnableAutoRotateGoToFullscreen = enableGoToFullscreen;
        bEnableAutoRotateReturnFromFullscreen = enableReturnFromFullscreen;
    }

    public void setHideConfigMenuAfterSelected(boolean toHide) {
        bHideConfigMenuAfterSelected = toHide;
    }

    /**
     * Ignores unknown modes. Applies stretch directly unless in portrait-video mode, without the
     * rules of the public checkSetVideoFrameAspectRatio.
     */
    public void setVideoAspectRatioMode(int resizeMode) {
        if (resizeMode != FrameworkManager.PREF_EXO_VIDEO_KEEP_RATIO &&
                resizeMode != FrameworkManager.PREF_EXO_VIDEO_STRETCH) {
            return;
        }
        mPrefVideoAspectRatioMode = resizeMode;
        checkSetVideoFrameAspectRatio(!bUsePortraitVideo && mPrefVideoAspectRatioMode == FrameworkManager.PREF_EXO_VIDEO_STRETCH);
    }

    /**
     * Ignores values other than AUTO, HW and SW.
     */
    public void setDecoderType(int decoderType) {
        if (decoderType != FrameworkManager.PREF_EXO_DECODER_AUTO &&
                decoderType != FrameworkManager.PREF_EXO_DECODER_HW &&
                decoderType != FrameworkManager.PREF_EXO_DECODER_SW) {
            return;
        }
        mPrefDecoderType = decoderType;
        // Only PREF_EXO_DECODER_SW forces software decoding. AUTO and HW clear the flag.
        bForceUseSoftwareDecoder = mPrefDecoderType == FrameworkManager.PREF_EXO_DECODER_SW;
    }

    /**
     * Ignores unknown preference values and maps each known one to the matching StreamUtils size
     * limit.
     */
    public void setVideoSizeLimit(int videoSizeLimit) {
        if (videoSizeLimit != FrameworkManager.PREF_EXO_VIDEO_SIZE_UNLIMIT &&
                videoSizeLimit != FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_360P &&
                videoSizeLimit != FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_480P &&
                videoSizeLimit != FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_540P &&
                videoSizeLimit != FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_720P) {
            return;
        }
        mPrefVideoSizeLimit = videoSizeLimit;
        switch(mPrefVideoSizeLimit) {
            case FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_360P: {
                mVideoSizeLimit = StreamUtils.VIDEO_SIZE_LIMIT_360P;
            } break;
            case FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_480P: {
                mVideoSizeLimit = StreamUtils.VIDEO_SIZE_LIMIT_480P;
            } break;
            case FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_540P: {
                mVideoSizeLimit = StreamUtils.VIDEO_SIZE_LIMIT_540P;
            } break;
            case FrameworkManager.PREF_EXO_VIDEO_SIZE_LIMIT_720P: {
                mVideoSizeLimit = StreamUtils.VIDEO_SIZE_LIMIT_720P;
            } break;
            case FrameworkManager.PREF_EXO_VIDEO_SIZE_UNLIMIT: {
                mVideoSizeLimit = StreamUtils.VIDEO_SIZE_UNLIMIT;
            } break;
        }
    }

    /**
     * Resets every mode flag to the default layout with the title and 10-minute buttons on. Mode
     * setters only change flags; the views pick them up in onActivityCreated, onStart and
     * onReadyPrepared.
     */
    public void setModeDefaultPlayerMode() {
        bUseLiveOnly = false;
        bUseTimeShiftMCB = false;
        bUseStandalonePlayer = false;
        bUsePortraitVideo = false;
        bUseAdsMode = false;
        bUseBasicMode = false;
        bUseChromelessMode = false;
        bUseMinimalMode = false;
        bEnablePrevNext = false;
        bEnableBackwardForward10Mins = true;
        bEnableTitle = true;
    }

    /**
     * If the views already exist, the back button is wired and fullscreen entered now; otherwise
     * onStart does it.
     */
    public void setModeStandalonePlayer() {
        bUseStandalonePlayer = true;
        if (bUseStandalonePlayer && mIconBack != null) {
            mIconBack.setVisibility(View.VISIBLE);
            mIconBack.setOnClickListener(this);
            if (!isFullScreen()) {
                setFullscreen(true);
            }
        }
    }

    public void setUsePortraitVideo() {
        bUsePortraitVideo = true;
    }

    /**
     * Live-only can combine with the display modes; it turns off time-shift, prev/next and the
     * 10-minute buttons.
     */
    public void setUseLiveOnly() {
        bUseLiveOnly = true;
        bUseTimeShiftMCB = false;
        bEnablePrevNext = false;
        bEnableBackwardForward10Mins = false;
    }

    /**
     * The basic, chromeless, minimal and ads setters exclude each other: each clears the other
     * three and time-shift.
     */
    public void setUseBasicMode() {
        bUseAdsMode = false;
        bUseBasicMode = true;
        bUseChromelessMode = false;
        bUseMinimalMode = false;
        bUseTimeShiftMCB = false;
        bEnablePrevNext = false;
        bEnableBackwardForward10Mins = false;
        bEnableTitle = true;
    }

    public void setUseChromelessMode() {
        bUseAdsMode = false;
        bUseBasicMode = false;
        bUseChromelessMode = true;
        bUseMinimalMode = false;
        bUseTimeShiftMCB = false;
        bEnablePrevNext = false;
        bEnableBackwardForward10Mins = false;
        bEnableTitle = false;
    }

    public void setUseMinimalMode() {
        bUseAdsMode = false;
        bUseBasicMode = false;
        bUseChromelessMode = false;
        bUseMinimalMode = true;
        bUseTimeShiftMCB = false;
        bEnablePrevNext = false;
        bEnableBackwardForward10Mins = false;
        bEnableTitle = false;
    }

    public void setUseAdsVideoMode() {
        bUseAdsMode = true;
        bUseBasicMode = false;
        bUseChromelessMode = false;
        bUseMinimalMode = false;
        bUseTimeShiftMCB = false;
        bEnablePrevNext = false;
        bEnableBackwardForward10Mins = false;
        bEnableTitle = false;
    }

    /**
     * Turns time-shift on and live-only off without touching the display mode.
     */
    public void setUseTimeShift() {
        bUseLiveOnly = false;
        bUseTimeShiftMCB = true;
        bEnablePrevNext = false;
    }

    public boolean isMediaControllerEnabled() {
        return bEnableMediaController;
    }

    public boolean isOverlayControlEnabled() {
        return bEnableOverlayControl;
    }

    @Override
    public boolean isStandalonePlayer() {
        return bUseStandalonePlayer;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isUseLiveOnly() {
        return bUseLiveOnly;
    }

    public boolean isUsePortraitVideo() {
        return bUsePortraitVideo;
    }

    /**
     * True when none of the four display modes is set.
     */
    public boolean isUseDefaultPlayerMode() {
        return !bUseAdsMode && !bUseBasicMode && !bUseChromelessMode && !bUseMinimalMode;
    }

    @Override
    public boolean isUseChromelessMode() {
        return bUseChromelessMode;
    }

    @Override
    public boolean isUseMinimalMode() {
        return bUseMinimalMode;
    }

    @Override
    public boolean isUseAdsVideoMode() {
        return bUseAdsMode;
    }

    @Override
    public boolean isUseTimeShiftOfMCB() {
        return bUseTimeShiftMCB;
    }

    /**
     * True only when the VLB flag is on, the URL contains a fixed host fragment, and either the
     * URL mentions "timeshift" or "DVR" or the holder is an API-protocol live stream with action
     * "timeshift". && binds tighter than ||, so the holder checks form one alternative.
     */
    @Override
    public boolean isUseTimeShiftOfVLB() {
        boolean ret = FrameworkManager.getForceUseProtocolVLB() && mMediaUrl.contains(".streamhost.example/") &&
                (mMediaUrl.contains("timeshift") || mMediaUrl.contains("DVR") || mEpisodeHolder!=null &&
                        mEpisodeHolder.vdoUseApiProtocol &&
                        mEpisodeHolder.isLiveContent() &&
                        mEpisodeHolder.action.equals("timeshift"));
        return ret;
    }

    /**
     * Stores the URL and builds a player only when none exists; with a player present the new URL
     * waits for the next initializePlayer, which is why the callers here release first. Always
     * returns true.
     */
    public boolean setMediaURL(String url) {
        mMediaUrl = url;
        if (mPlayer == null) {
            shouldAutoPlay = mSavedStatePlaying;
            initializePlayer();
        }
        return true;
    }

    /**
     * Moves MCB playback to timeShiftDuration ms behind live, floored to a multiple of 6, so
     * 125,003 becomes 124,998. Zero rebuilds on the live URL directly; otherwise a time-shift URL
     * starting that far back is requested, retried once on connection failure, and the response
     * decides the next step.
     */
    public void setMediaTimeShiftURL(int timeShiftDuration) {

        // The holder is edited in place, so mEpisodeHolder must be non-null.
        mEpisodeHolder.action = "live";
        mEpisodeHolder.dtStart = null;
        String live_url = "";

        live_url = StreamUtils.formatUrlMcbProtocol(mEpisodeHolder);

        Date currDate = new Date();
        String strParams = "&timestamp=" + currDate.getTime();
        live_url += strParams;

        final int newTimeShiftDuration = timeShiftDuration - timeShiftDuration%6;
        // The play state is captured now, before any rebuild, so the next preparation resumes as
        // before.
        mSavedStatePlaying = isPlaying();

        if (newTimeShiftDuration==0) {
            // Real time Live mode
            mTimeShiftDuration = 0;
            releasePlayer();
            if (setMediaURL(live_url)) {

            } else {
                Log.v(TAG, "Failed when try to set new url for live");
            }
            return;
        }

        // The start date is now minus the floored duration.
        Calendar dtStart = Calendar.getInstance();
        dtStart.add(Calendar.MILLISECOND, -newTimeShiftDuration);

        mEpisodeHolder.action = "timeshift";
        mEpisodeHolder.dtStart = dtStart.getTime();

        String timeshift_url = StreamUtils.formatUrlMcbProtocol(mEpisodeHolder);

        strParams = "&uid=" + BaseUtils.getAppInstallationId(getActivity());
        currDate = new Date();
        strParams += "&timestamp=" + currDate.getTime();

        timeshift_url += strParams;

        Request request = (new Request.Builder()).url(timeshift_url).build();

        // OkHttp runs these callbacks off the main thread; processResponseSetTimeShiftStep1 posts
        // view work back through the fragment's view.
        FrameworkManager.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection Failed - Retry connect to server
                Request request = call.request();
                // One retry with the same request; a second failure only shows a toast.
                FrameworkManager.getOkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.v(TAG, "Connection Failed - Unable connect to server, while request TimeShift streaming");
                        showNotifyToast(R.string.title_connection_failed);
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        Request request = call.request();
                        processResponseSetTimeShiftStep1(response, request.url().toString(), newTimeShiftDuration);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                Request request = call.request();
                processResponseSetTimeShiftStep1(response, request.url().toString(), newTimeShiftDuration);
            }
        });
    }

    /**
     * Handles the first time-shift response. A non-JSON response typed as an HLS playlist is
     * played straight from its URL; a JSON result of "OK" leads to a second URL without a start
     * date; anything else shows a toast and the controller.
     */
    private void processResponseSetTimeShiftStep1(Response response, final String requestUrl, final int newTimeShiftDuration) {
        if (!response.isSuccessful()) {
            Log.v(TAG, "Connection Failed - while request TimeShift streaming");
            showNotifyToast(R.string.title_connection_failed);
            return;
        }

        // A fragment without a view has nothing to post to, so the response is dropped.
        if (getView() == null) {
            return;
        }

        JSONObject json_response = null;
        try {
            String jsonData = response.body().string();
            json_response = new JSONObject(jsonData);
        } catch (JSONException e) {
            Log.v(TAG, "Not JSON TimeShift Response");
        } catch (IOException e) {
            Log.v(TAG, "Error Read TimeShift Response");
        }
        // Three M3U8 MIME types count as playlists; a missing Content-Type header ends here
        // without a message.
        if (json_response == null) {
            String strResponseMediaType = response.header("Content-Type");
            if (strResponseMediaType == null) {
                return;
            }
            if (strResponseMediaType.equalsIgnoreCase("application/vnd.apple.mpegurl") ||
                    strResponseMediaType.equalsIgnoreCase("audio/x-mpegurl") ||
                    strResponseMediaType.equalsIgnoreCase("application/x-mpegurl")) {
                Log.v(TAG, "M3U8 TimeShift Response");

                mTimeShiftDuration = newTimeShiftDuration;

                getView().post(new Runnable() {
                    public void run() {
                        releasePlayer();
                        if (setMediaURL(requestUrl + "&timestamp=2" + new Date().getTime())) {
                            if (!FrameworkManager.getForceUseProtocolVLB()) {
                                // Outside VLB, when the last seen timeline window is longer than
                                // 30,000 ms, the new player is sent to position 0 right after it
                                // is built.
                                if (mMediaTimelineWindow != null && mMediaTimelineWindow.getDurationMs() > 30000) {
                                    mPlayer.seekTo(0);
                                }
                            }
                        } else {
                            showNotifyToast(R.string.msg_streaming_cannot_timeshift);
                            if (bEnableMediaController) {
                                mMediaController.show();
                            }
                        }
                    }
                });
            } else {
                Log.v(TAG, "Failed - Invalid result format, while request Live TimeShift streaming");
                showNotifyToast(R.string.msg_streaming_cannot_timeshift);
                if (bEnableMediaController) {
                    getView().post(new Runnable() {
                        public void run() {
                            mMediaController.show();
                        }
                    });
                }
            }
            return;
        }

        // The JSON path requires result "OK"; the second URL is formed with the start date
        // cleared.
        String mResult = BaseUtils.jsonGetText(json_response, "result");
        if (!mResult.equals("OK")) {
            Log.v(TAG, "Error result while request #1 for TimeShift streaming");
            showNotifyToast(R.string.msg_streaming_cannot_timeshift);
            if (bEnableMediaController) {
                getView().post(new Runnable() {
                    public void run() {
                        mMediaController.show();
                    }
                });
            }
            return;
        }

        mEpisodeHolder.action = "timeshift";
        mEpisodeHolder.dtStart = null;
        String timeshift_url = StreamUtils.formatUrlMcbProtocol(mEpisodeHolder);

        String strParams = "&uid=" + BaseUtils.getAppInstallationId(getActivity());
        Date currDate = new Date();
        strParams += "&timestamp=" + currDate.getTime();

        final String timeshift_request_url = timeshift_url + strParams;

        // Set before the posted rebuild, so getCurrentPosition reports the new offset at once.
        mTimeShiftDuration = newTimeShiftDuration;

        getView().post(new Runnable() {
            public void run() {
                releasePlayer();
                if (setMediaURL(timeshift_request_url)) {
                } else {
                    showNotifyToast(R.string.msg_streaming_cannot_timeshift);
                    if (bEnableMediaController) {
                        mMediaController.show();
                    }
                }
            }
        });
    }

    /**
     * Starts playback once prepared; before the first READY it does nothing. A live stream paused
     * at its edge is first reloaded from the same URL, and the new player is then told to play.
     */
    @Override
    public void start() {
        if (mPlayer == null) return;
        if (!bPrepared) return;
        // At the live edge means position equals duration for an API live stream with no stop or
        // seek date.
        boolean bResumeLiveStream = bLivePausedWhileActivityActive && mEpisodeHolder!=null &&
                mEpisodeHolder.vdoUseApiProtocol && mEpisodeHolder.dtStop==null &&
                mEpisodeHolder.dtSeek==null && getCurrentPosition() == getDuration();
        if (bResumeLiveStream) {
            bLivePausedWhileActivityActive = false;
            releasePlayer();
            setMediaURL(mMediaUrl);
        }
        mPlayer.setPlayWhenReady(true);
        if (mImagePlayLarge != null) mImagePlayLarge.setVisibility(View.GONE);
        DeviceUtils.setKeepScreenOn(getActivity(), true);
        if (mPlayerStateListener != null) {
            mPlayerStateListener.onPlayerPlay();
        }
    }

    @Override
    public void pause() {
        if (mPlayer == null) return;
        // When already paused nothing happens, so the listener is not told twice.
        if (!mPlayer.getPlayWhenReady()) return;
        mPlayer.setPlayWhenReady(false);
        // Pausing at the live edge marks the stream for a reload on the next start.
        if (mEpisodeHolder!=null && mEpisodeHolder.vdoUseApiProtocol &&
                mEpisodeHolder.dtStop==null && mEpisodeHolder.dtSeek==null &&
                getCurrentPosition() == getDuration()) {
            bLivePausedWhileActivityActive = true;
        }
        if (mImagePlayLarge != null) {
            mImagePlayLarge.setImageResource(R.drawable.image_media_play_large);
            if (!bUseChromelessMode && !bUseBasicMode && bEnableOverlayControl) {
                mImagePlayLarge.setVisibility(View.VISIBLE);
            }
        }
        DeviceUtils.setKeepScreenOn(getActivity(), false);
        if (mPlayerStateListener != null) {
            mPlayerStateListener.onPlayerPause();
        }
    }

    /**
     * Acts only while playing: pauses and returns to position 0; no listener is notified.
     */
    @Override
    public void stop() {
        if (mPlayer == null) return;
        if (!mPlayer.getPlayWhenReady()) return;
        mPlayer.setPlayWhenReady(false);
        mPlayer.seekTo(0);
        DeviceUtils.setKeepScreenOn(getActivity(), false);
    }

    /**
     * 0 without a player or below API 18.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int getAudioSessionId() {
        if (mPlayer!=null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return mPlayer.getAudioSessionId();
        }
        return 0;
    }

    /**
     * Always true; playback renders to the texture view.
     */
    public boolean isVideoUseTextureView() {
        return true;
    }

    /**
     * Duration in ms by mode. MCB time-shift uses the holder's maximum time-shift duration. With
     * the VLB flag, a non-time-shift stream shorter than 90,000 ms reports 0, so 60,000 gives 0.
     * Otherwise the player's duration, or 0 without a player.
     */
    @Override
    public int getDuration() {
        if (bUseTimeShiftMCB && !FrameworkManager.getForceUseProtocolVLB()) {
            return mEpisodeHolder.getMaxTimeShiftDuration();
        }
        if (FrameworkManager.getForceUseProtocolVLB() && !isUseTimeShiftOfVLB() &&
                mPlayer!=null && mPlayer.getDuration() < 90000) {
            return 0;
        }
        return mPlayer==null?0:(int)mPlayer.getDuration();
    }

    /**
     * In time-shift modes the position is derived: duration 7,200,000 with mTimeShiftDuration
     * 600,000 reports 6,600,000.
     */
    @Override
    public int getCurrentPosition() {
        if (bUseTimeShiftMCB || isUseTimeShiftOfVLB()) {
            return getDuration()-mTimeShiftDuration;
        }
        return mPlayer==null?0:(int)mPlayer.getCurrentPosition();
    }

    /**
     * In MCB time-shift a seek becomes a new time-shift request for the distance behind live:
     * target 6,600,000 with duration 7,200,000 requests 600,000. Only API streams whose action is
     * not "vod" do this. Otherwise the player seeks, and VLB time-shift also records the new
     * offset.
     */
    @Override
    public void seekTo(int timeMillis) {
        if (bUseTimeShiftMCB && !FrameworkManager.getForceUseProtocolVLB() && mEpisodeHolder!=null) {
            if (mEpisodeHolder.vdoUseApiProtocol && !mEpisodeHolder.action.equals("vod")) {
                setMediaTimeShiftURL(getDuration()-timeMillis);
                delayHideTitleControlBars(secHideTitleControlBars);
            }
        } else if (mPlayer!=null) {
            mPlayer.seekTo(timeMillis);
            if (isUseTimeShiftOfVLB()) {
                mTimeShiftDuration = getDuration()-timeMillis;
                showTitleControlBars();
            }
        }
    }

    /**
     * Reports play-when-ready, so it is true while buffering and false while paused or without a
     * player.
     */
    @Override
    public boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        return mPlayer.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getBufferedPercentage();
    }

    /**
     * Returns the recorded flag, not the actual window state.
     */
    @Override
    public boolean isFullScreen() {
        return mSavedFullScreen;
    }

    /**
     * Passes bForceRotate, so the toggle rotates even with auto-rotate off; ads mode ignores it.
     */
    @Override
    public void toggleFullScreen() {
        if (bUseAdsMode) {
            return;
        }

        setFullscreen(!mSavedFullScreen, true);
    }

    @Override
    public EpisodeHolder getEpisodeHolder() {
        return mEpisodeHolder;
    }

    /**
     * Reads the frame view's rotation, truncated to whole degrees.
     */
    public int getVideoRotation() {
        return mAspectRatioVideoFrame!=null?(int)mAspectRatioVideoFrame.getRotation():0;
    }

    /**
     * Stored modulo 360: 450 becomes 90 and -90 stays -90. Applied only once the texture view
     * exists; onActivityCreated applies the stored value.
     */
    public void setVideoRotation(int rotation) {
        mVideoRotation = rotation % 360;
        if (mTextureView != null) {
            mAspectRatioVideoFrame.setRotation(mVideoRotation);
        }
    }

    public float getVideoScale() {
        return (int)mTextureView.getScaleX();
    }

    /**
     * Scales the texture view equally on both axes; no effect before onActivityCreated.
     */
    public void setVideoScale(float scale) {
        if (mTextureView != null) {
            mTextureView.setScaleX(scale);
            mTextureView.setScaleY(scale);
        }
    }

    /**
     * Always null in this class, since only the texture view path is set up.
     */
    public final SurfaceView getPlayerSurfaceView() {
        return mSurfaceView;
    }

    public final TextureView getPlayerTextureView() {
        return mTextureView;
    }

    /**
     * Null while the texture has no surface; needs onActivityCreated to have run.
     */
    public final Bitmap getVideoBitmap() {
        Bitmap bmp;
        if (mTextureView.isAvailable()) {
            bmp = mTextureView.getBitmap();
        } else {
            bmp = null;
        }
        return bmp;
    }

    /**
     * These helpers do nothing when the hosting activity does not implement the interface.
     */
    private void showWorkingBar() {
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).showWorkingBar();
        }
    }

    private void hideWorkingBar() {
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).hideWorkingBar();
        }
    }

    private void showAlertDialog(int resTitleId, int resMessageId) {
        if (getActivity() instanceof CommonAppInterface) {
            ((CommonAppInterface) getActivity()).showAlertDialog(resTitleId, resMessageId);
        }
    }

    /**
     * Posts to the UI thread, so player and network callbacks may call it; the activity check is
     * repeated on that thread.
     */
    private void showDebugInfo(final String msg) {

        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof CommonDebugInterface) {
                    ((CommonDebugInterface) getActivity()).showDebugInfo(msg);
                }
            }
        });
    }

    /**
     * Returns early when detached.
     */
    private void showNotifyToast(int resourceStringId) {
        if (getActivity() == null || getResources() == null) return;
        showNotifyToast(getResources().getText(resourceStringId).toString());
    }

    /**
     * Cancels the previous toast, so messages replace each other instead of queueing.
     */
    private void showNotifyToast(final String msg) {
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast!=null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }


    /**
     * Switches the aspect mode on pinch: a scale factor above 1.2 stretches, below 0.8 keeps the
     * ratio.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = detector.getScaleFactor();
            // Spreading past 1.2× switches to stretch. Pinching below 0.8× switches to fit.
            if (scale > 1.2f) {
                // Do something when the user pinch up/spread out
                setVideoAspectRatioMode(FrameworkManager.PREF_EXO_VIDEO_STRETCH);
            } else if (scale < 0.8f) {
                // Do something when the user pinch in/squeeze together
                setVideoAspectRatioMode(FrameworkManager.PREF_EXO_VIDEO_KEEP_RATIO);
            }
            // Returning false keeps the detector measuring from the gesture start, so the factor
            // grows until a threshold is crossed.
            return false;
        }
    }

    /**
     * Lets the user drag the volume bar: dragging sets the music stream volume, touching it shows
     * the bars, and releasing it schedules their hide.
     */
    class OnVolumeSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags with a player present change the volume; progress set by
            // updateVolumeBar or adjustVolume is ignored.
            if(fromUser && mPlayer!=null && seekBar.getId() == R.id.seekbar_volume) {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // Progress maps one to one onto volume steps, since the bar's maximum comes from
                // the stream's maximum.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                if (bEnableMediaController) {
                    mMediaController.show(); // display the volume UI
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            showTitleControlBars();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            delayHideTitleControlBars(secHideTitleControlBars);
        }
    }

    static {
        // Accepts cookies only from the server that set them; set once when the class loads.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
}
