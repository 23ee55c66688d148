/*
 * Shows one TV program topic: a video player, the topic header, tabbed comments, related episodes
 * and program info, plus a fullscreen overlay for live streams, Chromecast handoff, ads and
 * analytics. The topic arrives as JSON in the intent or is fetched by post id, then bindData fills
 * the header and, while firstTimeVideoLoad is true, hands the stream URL to loadVideo and the
 * player fragment. A Firebase listener on feed_live/data swaps in the next episode when a live
 * channel moves on. Comments are read through one shared CommentAdapter pointed at
 * comment_out/<currentVideoId> and written to comment_in/<currentVideoId>. topicItem,
 * firstTimeVideoLoad and bPlayerFullScreen are shared by most methods, and onCreate must build the
 * tab fragments before onStart wires the fullscreen UI around them.
 */
package net.evvotec.app.tcapp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.models.EpgDataPojo;
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.network.NetworkServiceInterface;
import net.evvotec.app.jarvis.network.ServiceGenerator;
import net.evvotec.app.tcapp.Chromecast.ChromeCastConnectionState;
import net.evvotec.app.tcapp.Chromecast.ChromeCastSessionManager;
import net.evvotec.app.tcapp.Chromecast.ExpandedControlsActivity;
import net.evvotec.app.tcapp.Chromecast.YoutubeItem;
import net.evvotec.app.tcapp.LiveChannelBar.LiveChannelVerticalFragment;
import net.evvotec.app.tcapp.LiveChannelBar.LiveChannelVerticalListAdapter;
import net.evvotec.app.tcapp.Remote.TCRemote;
import net.evvotec.app.tcapp.WebAPIs.base.FirebaseCloudServer;
import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface;
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Advertise;
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel;
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramListModel;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Video;
import net.evvotec.app.tcapp.WebAPIs.request.AddTransactionWatchRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetAdvertiseRequest;
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedPostTopicRequest;
import net.evvotec.app.tcapp.WebAPIs.response.GetAdvertiseResponse;
import net.evvotec.app.tcapp.WebAPIs.response.GetFeedPostTopicResponse;
import net.evvotec.app.tcapp.adapter.CommentAdapter;
import net.evvotec.app.tcapp.adapter.FeedMultiTypeAdapter;
import net.evvotec.app.tcapp.broadlink.BLRemote;
import net.evvotec.app.tcapp.broadlink.util.BLLocalDeviceManager;
import net.evvotec.app.tcapp.cfsReminder.CFSReminderManager;
import net.evvotec.app.tcapp.model.CommentItem;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.FrameworkManager;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.lib.media.MediaPlayerExoFragment;
import net.evvotec.lib.media.PlayerControlListener;
import net.evvotec.lib.media.VideoItem;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.BaseActivity;
import net.evvotec.util.BaseViewModel;
import net.evvotec.util.ReminderUtils;
import net.evvotec.util.SoftKeyboardUtils;
import net.evvotec.util.Utils;
import net.evvotec.widget.SlidingTabLayout;
import net.evvotec.widget.TCChoiceItem;
import net.evvotec.widget.TCListDialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity implements every listener it needs itself, so the player fragment, the feed and
 * comment adapters, the remote helpers, the cast session manager and the fullscreen overlay
 * fragment all call back into this one object and share its fields.
 */
public class TopicPageActivity extends BaseActivity implements View.OnClickListener
        , CommonAppInterface
        , OnFragmentInteractionListener
        , FeedMultiTypeAdapter.OnTopicItemClickListener
        , PlayerControlListener.PlayerStateListener
        , PlayerControlListener.FullscreenListener
        , PlayerControlListener.CommentListener
        , PlayerControlListener.RemoteListener
        , PlayerControlListener.UIControlListener
        , CommentAdapter.OnCommentItemClickListener
        , CommentAdapter.OnCommentItemAddedListener
        , TCRemote.TCRemoteStatusListener
        , TCRemoteDialogFragment.OnConfirmTCRemoteDialogListener
        , TopicPageInterface
        , SoftKeyboardUtils.OnSoftKeyboardVisibility
        , ChromeCastSessionManager.ChromeCastSessionManagerListener
        , ProgramFullscreenUIFragment.ProgramFullscreenUIListener
{
    private static final String TAG = "TopicPageActivity";
    private static final String STATE_VIDEO_FULLSCREEN = "STATE_VIDEO_FULLSCREEN";
    /**
     * Phone pager order is comments 0, related 1, info 2; on tablets the pager has only comments 0
     * and info 1, and related episodes sit in their own container, so index 1 means a different
     * page on each device.
     */
    private static final int TAB_INDEX_COMMENT = 0;
    private static final int TAB_INDEX_RELATE = 1;
    private static final int TAB_INDEX_INFORMATION = 2;
    private static final  int TAB_INDEX_INFORMATION_TABLET = 1;
    public MenuItem mediaRouteMenuItem;
    public MenuItem mediaRemoteMenuItem;
    private static final boolean ENABLE_AUTO_SCALE_VIDEO_ON_SOFT_KEYBOARD = false;
    private static final boolean ENABLE_HEADER_TOPIC_TITLE = false;
    /**
     * bindData reloads ads only when more than 180000 ms have passed since the last onPause;
     * because timeStampSkipAds starts at 0, the first bind after creation always qualifies.
     */
    private static final long DURATION_SKIP_ADS_MSECS = 1000 * 60 * 3; //3 mins
    /**
     * The page-duration timer ticks once a second and gives up the short-duration result after the
     * count passes this value, that is on the 31st tick.
     */
    private static final int DURATION_SHORT_SECS = 30; //30 secs

    private AQuery aq;

    /**
     * The normal, non-fullscreen margins and sizes are read once in onCreate and written back in
     * onReturnFromFullscreen, which is the only way the layout returns to its original shape after
     * fullscreen sets everything to MATCH_PARENT.
     */
    private int mNormalLeftMargin;
    private int mNormalTopMargin;
    private int mNormalRightMargin;
    private int mNormalBottomMargin;
    private int mOldMainTopicContentWidth;
    private int mOldMainTopicContentHeight;

    private int mOldPlayerWidth;
    private int mOldPlayerHeight;

    private FeedItem topicItem;
    private int postId;
    private String mTopicTitle = "";
    private FeedTopicFragment.SOURCE source;
    /**
     * Time of the last onPause in epoch milliseconds; bindData subtracts it from the current time
     * to decide whether ads are due again.
     */
    private long timeStampSkipAds = 0L;
    /**
     * Seconds the page has been visible, counted by mTimerDuration; it is reset only in onCreate,
     * so the count carries on across pause and resume.
     */
    private int mDurationShowPage = 0;

    private Snackbar mSnackbar = null;
    /**
     * The two notify flags make Up and back start HomeActivity instead of returning;
     * bShowControlBar mirrors whether the player's control bars are currently shown.
     */
    private boolean bShowControlBar, bShowKeyboardAddComment, bExtraFromNotifyReminder, bExtraFromNotifyFcm = false;

    /**
     * Gate for reloading the player: while true, the next bindData starts playback (or shows the
     * casting label) and loadVideo clears it; handlers set it to true when a new video must be
     * started.
     */
    private boolean firstTimeVideoLoad = true;

    private ResultCallbacks<RemoteMediaClient.MediaChannelResult> remoteMediaClientResultCallbacks;
    private CastSession castSession;
    private ChromeCastSessionManager sessionManager;
    private UIMediaController castUIMediaController;

    private ArrayList<YoutubeItem> youtubeVideoList;


    private CommentAdapter mCommentAdapter;
    private SlidingTabLayout mTabLayout;
    private ViewPager mTabViewPager;

    private ProgramTabInfoFragment mProgramTabInfoFragment;
    private ProgramTabCommentFragment mEpisodeCommentFragment;
    private ProgramTabRelatedFragment mRelatedEpisodeFragment;

    private boolean commentOff = false;
    /**
     * Last pager position reported by onPageSelected.
     */
    private int mSelectedTabIdx = TAB_INDEX_COMMENT;

    private FeedMultiTypeAdapter mFeedMultiTypeAdapter;
    private FeedMultiTypeAdapter.TopicViewHolder mTopicViewHolder;

    private MediaPlayerCommonFragment mPlayerCommonFragment = null;
    private Timer mTimerDuration;
    private Activity mActivity = this;
    /**
     * Restored from the saved bundle in onCreate and switched by onGoToFullscreen and
     * onReturnFromFullscreen; checkShowSuitablePlayerUI and the keyboard callbacks read it.
     */
    private boolean bPlayerFullScreen = false;
    private boolean bPlayingYoutube = false;
    private PercentRelativeLayout mCoverContainer;
    private RelativeLayout mPlayerFrame;
    /**
     * Set when the player reports STATE_READY and cleared on end or error; isVideoLoaded combines
     * it with firstTimeVideoLoad.
     */
    private boolean bVideoLoaded = false;

    private TextView mCastingLabelFrame;

    private ProgramFullscreenCommentFragment mFullscreenCommentFragment;
    private LiveChannelVerticalFragment mLiveChannelVerticalFragment;

    ProgramFullscreenUIFragment programFullscreenUIFragment;

    private LinearLayout mTopicContainer;
    private BLRemote mBLRemote;

    /**
     * Variable to keep current TOPIC_ID for comment
     **/
    public long currentVideoId;
    /**
     * The URL last chosen by bindData (live URL or episode URL, with the timeshift suffix when it
     * applies); stopCast reloads local playback from it.
     */
    private String currentVideoUrl;

    private TCAnalytic mTCAnalytic;

    private TCRemote mTCRemote;
    /**
     * Set by stopCast so that the next onPlayerPlay seeks the local player to the position last
     * reported by the cast session manager.
     */
    public boolean needSeekVdo = false;
    private double youtubeVideoPlayerCurrentSeekValue = 0;
    /**
     * Ensures the initial tab analytics in initTabLayoutViewPager are sent only once; it is
     * cleared only after the events were sent without an exception.
     */
    private Boolean isFirstUpdateProgramTabViewPager = true;
    /**
     * Two-step hide for the channel list: the first hide request sets this and extends the
     * overlay, the second one really hides it.
     */
    private Boolean waitngHideChannel = false;
    /**
     * True from onPlayerPlay until the player reports playWhenReady false, so the stop analytics
     * event is sent once per play.
     */
    private boolean isPlaying = false;
    /**
     * Kept so that onDestroy can detach exactly the listener that readFeedLive registered.
     */
    private DatabaseReference mFeedLiveRef;
    private ValueEventListener mFeedLiveListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones start locked to the current orientation; onPlayerStateChanged unlocks it once the
        // video is ready outside fullscreen, and onPlayerError locks it again.
        if (!Utils.isTablet(this)) {
            Utils.lockDeviceOrientation(this);
        }
        setContentView(R.layout.activity_topic_page);
        initTCAnalytic();
        mTCRemote = TCRemote.Companion.getInstant(this);
        /** Get arguments **/
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras are read in order inside one try; an exception at any step, for example an
            // unknown source name given to valueOf, is logged and leaves the remaining fields at
            // their defaults.
            try {
                String topicString = extras.getString("EXTRA_TOPIC_OBJECT");
                Gson gson = new Gson();
                // With no topic JSON in the extras, topicItem stays null and ReloadPostTopicInfo
                // fetches the topic from the server by postId instead.
                topicItem = gson.fromJson(topicString, FeedItem.class);
                postId = extras.getInt("EXTRA_TOPIC_POST_ID", 0);
                mTopicTitle = extras.getString("EXTRA_TOPIC_TITLE", "");
                source = FeedTopicFragment.SOURCE.valueOf(extras.getString("EXTRA_TOPIC_SOURCE", ""));
                bShowKeyboardAddComment = extras.getBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", false);
                bExtraFromNotifyReminder = extras.getBoolean("EXTRA_TOPIC_FROM_REMINDER_NOTIFY", false);
                bExtraFromNotifyFcm = extras.getBoolean("EXTRA_TOPIC_FROM_FCM_NOTIFY", false);
            } catch (Exception e) {
                Utils.logError(TAG, e);
            }
        }

        // Only the fullscreen flag survives recreation; everything else is rebuilt from the
        // intent.
        if (savedInstanceState != null) {
            bPlayerFullScreen = savedInstanceState.getBoolean(STATE_VIDEO_FULLSCREEN, false);
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }


        mActivity = this;
        aq = new AQuery(this);
        // hide the warning bar when it is tapped
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });

        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);
        // Loads the member avatar with the memory cache on, the file cache off, a 96-pixel target
        // width and the default profile drawable as fallback.
        aq.id(R.id.icon_member_avatar).image(Globals.getMemberProfileUrl(),
                true, false, 96,
                R.drawable.icon_profile_default, null, AQuery.FADE_IN_NETWORK);
        aq.id(R.id.text_app_bar_title).text("");

        // Create adapter
        mFeedMultiTypeAdapter = new FeedMultiTypeAdapter(this);
        // The header views in content_screen are wrapped in the adapter's TopicViewHolder so the
        // feed adapter's binding code can fill this page outside any RecyclerView.
        mTopicViewHolder = new FeedMultiTypeAdapter.TopicViewHolder(findViewById(R.id.content_screen));
        mFeedMultiTypeAdapter.setOnItemClickListener(this);

        // Comment rows use the compact layout only on phones held in landscape.
        boolean compact = (!Utils.isTablet(this) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        mCommentAdapter = new CommentAdapter(this, compact);
        mCommentAdapter.setOnItemClickListener(this);
        mCommentAdapter.setOnItemAddedListener(this);

        aq.id(mTopicViewHolder.textViewCount).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(mTopicViewHolder.textLikeCount).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(mTopicViewHolder.textCommentCount).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(mTopicViewHolder.textTopicCategory).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(mTopicViewHolder.textTitle).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(mTopicViewHolder.textOwnerName).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(mTopicViewHolder.textEpisodeName).typeface(MyApplication.FONT_MAIN_BOLD);
        aq.id(mTopicViewHolder.textEpisodeDesc).typeface(MyApplication.FONT_MAIN_REGULAR);
        aq.id(mTopicViewHolder.episodeDateImageView).typeface(MyApplication.FONT_MAIN_BOLD);

        mTopicViewHolder.textEpisodeName.setOnClickListener(this);
        mTopicViewHolder.textChannelNumber.setOnClickListener(this);
        mTopicViewHolder.textEpisodeDesc.setOnClickListener(this);

        // Add Tabs
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout_mode);
        mTabViewPager = (ViewPager) findViewById(R.id.view_pager_social);
        // Creates the comment, related and info fragments from topicItem; it must run before the
        // tablet transaction below, which places mRelatedEpisodeFragment in its own container.
        initTabLayoutViewPager();

        if (Utils.isTablet(this)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.relateEpisodeFragment, mRelatedEpisodeFragment, "relate_episode")
                    .commit();
        }


        mTopicContainer = (LinearLayout)findViewById(R.id.topic_container);
        mCoverContainer = (PercentRelativeLayout)findViewById(R.id.cover_container);
        mPlayerFrame = (RelativeLayout)findViewById(R.id.video_frame);
        mCastingLabelFrame = (TextView) findViewById(R.id.castingLabel);

        // Captures the normal player size, topic container size and cover margins so fullscreen
        // can be undone later.
        if ((mCoverContainer != null) && (mPlayerFrame != null)) {
            ViewGroup.MarginLayoutParams videoLayoutParams = (ViewGroup.MarginLayoutParams) mPlayerFrame.getLayoutParams();
            ViewGroup.MarginLayoutParams videoCoverLayoutParams = (ViewGroup.MarginLayoutParams) mCoverContainer.getLayoutParams();
            ViewGroup.MarginLayoutParams topicLayoutParams = (ViewGroup.MarginLayoutParams) mTopicContainer.getLayoutParams();
            mOldMainTopicContentWidth = topicLayoutParams.width;
            mOldMainTopicContentHeight = topicLayoutParams.height;
            mOldPlayerWidth = videoLayoutParams.width;
            mOldPlayerHeight = videoLayoutParams.height;
            mNormalTopMargin = videoCoverLayoutParams.topMargin;
            mNormalLeftMargin = videoCoverLayoutParams.leftMargin;
            mNormalRightMargin = videoCoverLayoutParams.rightMargin;
            mNormalBottomMargin = videoCoverLayoutParams.bottomMargin;
        }
        // The activity receives fullscreen, player-state and UI-control callbacks from the player
        // fragment; remote and comment listeners are attached later in loadVideo, and only for
        // live streams.
        mPlayerCommonFragment = new MediaPlayerCommonFragment();
        mPlayerCommonFragment.setFullscreenListener(this);
        mPlayerCommonFragment.setPlayerStateListener(this);
        mPlayerCommonFragment.setUIControlListener(this);
        mPlayerCommonFragment.setShowVideoTitle(false);
        // The title size is the exoplayer title dimension scaled by 1.25 and converted from pixels
        // to dip; for example 16 px becomes 20 px, which is 10 dip at density 2.
        int textSize = (int) AQUtility.pixel2dip(this, getResources().getDimension(R.dimen.exoplayer_title_text_size) * 1.25f);
        mPlayerCommonFragment.setTitleFont(MyApplication.FONT_MAIN_BOLD, textSize);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.video_view, mPlayerCommonFragment)
                .commit();

        // Cast objects are created only when casting is available; otherwise sessionManager stays
        // null, and the null checks on it elsewhere turn every cast path into a no-op.
        if (Globals.isChromeCastAvailable(this)) {
            CastContext mCastContext = CastContext.getSharedInstance(this);
            castSession = mCastContext.getSessionManager().getCurrentCastSession();
            sessionManager = ChromeCastSessionManager.Companion.getInstant();
            castUIMediaController = new UIMediaController(this);
            youtubeVideoList = new ArrayList<>();
            // The stored cast position starts at zero for this page, so an earlier session cannot
            // make onPlayerPlay seek to a stale position.
            sessionManager.setLastPosition(0);
            sessionManager.setListener(this);
        }

        mBLRemote = BLRemote.Companion.getInstant(MyApplication.getAppContext());

        readFeedLive();


        // The page-duration counter restarts at zero for each new activity instance.
        mDurationShowPage = 0;
        // This is the result while the reading duration is still being measured. The onResume
        // timer replaces it with -1 after 30 seconds.
        setResult(Globals.RESULT_CODE_SHORT_DURATION); //to calculate reading duration
        mTCAnalytic.sendScreens(getString(R.string.screen_program));
    }

    /**
     * Listens to feed_live/data for as long as the activity exists and only acts on live topics:
     * the first child on the same channel with a different epg id replaces topicItem. For example,
     * a topic on channel 5 with epg 100 becomes the child with channel 5 and epg 101, and the
     * header, info tab and related tab are rebound.
     */
    void readFeedLive(){
        DatabaseReference myRef = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("feed_live/data");
        mFeedLiveRef = myRef;
        myRef.addValueEventListener(mFeedLiveListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (topicItem != null && topicItem.getLive_ep_flag() == 1) {
                    for (DataSnapshot d:dataSnapshot.getChildren()) {
                        try {
                            // A child that cannot be mapped to a FeedItem throws, is logged, and
                            // the loop moves on to the next child.
                            FeedItem it = d.getValue(FeedItem.class);
                            if ((topicItem.getId_channel() == it.getId_channel()) && (topicItem.getId_epg() != it.getId_epg())) {
                                Log.d(TAG, "readFeedLive id_epg " + topicItem.getId_epg() + " -> " + it.getId_epg());
                                topicItem = it;
                                // Clearing the flag before bindData means only the header and tabs
                                // are updated; the player keeps the channel stream it is already
                                // playing.
                                firstTimeVideoLoad = false;
                                bindData(topicItem);
                                mProgramTabInfoFragment.updateFeedItem(topicItem);
                                mRelatedEpisodeFragment.updateFeedItem(topicItem);
                                break;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "readFeedLive " + e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // The fullscreen overlay fragment and its channel-list and comment fragments are rebuilt
        // on every start, replacing the ones from an earlier start.
        initFullscreenUI();
        initTCAnalytic();
        showCastBtn(true);
        mTCRemote.registerHeadsetJackReceiver(this, null);
        // EventBus delivery of reminder events is active only between onStart and the matching
        // unregister in onStop; events posted while the activity is stopped do not reach it.
        EventBus.getDefault().register(this);
        SoftKeyboardUtils.setupSoftKeyboardListener(this, this);
        // Rebinding on every start brings the header up to date after returning from another
        // screen.
        ReloadPostTopicInfo();
        if (topicItem != null) {
            Log.d(TAG, "onStart id_channel=" + topicItem.getId_channel() +  " id_program=" + topicItem.getId_program() + " id_epg=" + topicItem.getId_epg());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new timer is started only when none is running and the 30-second limit has not been
        // passed yet; because the count is kept, 20 seconds before a stop plus 11 ticks after the
        // next resume reach 31 and cancel the timer.
        if (mTimerDuration == null && mDurationShowPage < DURATION_SHORT_SECS) {
            mTimerDuration = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer task runs on the Timer's own background thread, not the UI thread.
                    mDurationShowPage++;
                    // Once the count passes 30 seconds, the result changes to -1. The
                    // caller then drops the reading-duration measurement.
                    if (mDurationShowPage > DURATION_SHORT_SECS) {
                        setResult(-1); //to cancel the calculation of reading duration
                        if (mTimerDuration != null) {
                            mTimerDuration.cancel();
                        }
                    }
                }
            };
            mTimerDuration.schedule(timerTask,  1000, 1000);
        }

        showCastBtn(true);
        // If the cast device disconnected while this page was away and the local player is idle
        // while the casting label is still showing, stopCast brings local playback back; any
        // exception here is ignored.
        if (sessionManager!=null) {
            if (sessionManager.getConnectionState() == ChromeCastConnectionState.Disconnected) {
                try {
                    if (!mPlayerCommonFragment.isPlaying()) {
                        TextView castingLabel = (TextView) aq.id(R.id.castingLabel).getView();
                        if (castingLabel != null && castingLabel.getVisibility() == View.VISIBLE) {
                            stopCast();
                        }
                    }
                } catch (Exception ex) {}
            }
        }
        setFullscreenUIMode();
        // While the activity is resumed, changes in the remote device list refresh the remote
        // icons on the UI thread; onPause removes the listener.
        if (mBLRemote.isSdkInitialized()) {
            mBLRemote.deviceManager().setDeviceListener(new BLLocalDeviceManager.DeviceListener() {
                @Override
                public void deviceChange() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onTCRemoteStatusChanged();
                        }
                    });

                }
            });
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the moment the page was left, so ads are not reloaded when the user returns within
        // three minutes.
        timeStampSkipAds = Calendar.getInstance().getTimeInMillis();
        mBLRemote.deviceManager().setDeviceListener(null);


    }

    @Override
    public void onStop() {
        // Undoes the registrations made in onStart and stops the duration timer; nulling it lets
        // the next onResume create a fresh timer.
        EventBus.getDefault().unregister(this);
        mTCRemote.unregisterHeadsetJackReceiver(this);
        if (mTimerDuration != null) {
            mTimerDuration.cancel();
            mTimerDuration = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches the Firebase and cast listeners and stops playback before the activity goes
        // away, so no callbacks reach a destroyed activity.
        if (mFeedLiveRef != null && mFeedLiveListener != null) {
            mFeedLiveRef.removeEventListener(mFeedLiveListener);
        }
        if (castUIMediaController != null) {
            castUIMediaController.dispose();
        }
        mFeedMultiTypeAdapter.removeFirebaseListeners(mTopicViewHolder);
        try {
            if (mPlayerCommonFragment != null && mPlayerCommonFragment.isPlaying()) {
                mPlayerCommonFragment.stop();
            }
            mPlayerCommonFragment = null;
        } catch (Exception e) {
            mPlayerCommonFragment = null;
            Log.e(TAG, "onDestroy " + e.getMessage() );
        }
        super.onDestroy();
    }


    @Override
    public void onLowMemory() {
        // Clear query cache and Glide memory cache.
        BitmapAjaxCallback.clearCache();
        Glide.get(this).clearMemory();

    }

    @Override
    public void onTrimMemory(int level) {
        // Image caches are cleared only for trim levels of TRIM_MEMORY_RUNNING_LOW and above.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            BitmapAjaxCallback.clearCache();
            Glide.get(this).clearMemory();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only the fullscreen state is saved; onCreate reads it back under the same key.
        outState.putBoolean(STATE_VIDEO_FULLSCREEN, bPlayerFullScreen);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The cast menu exists only when casting is available; the route button is wired by
        // CastButtonFactory, and the remote item opens the expanded cast controls.
        if (Globals.isChromeCastAvailable(this)) {
            getMenuInflater().inflate(R.menu.chromecast, menu);
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                    menu,
                    R.id.media_route_menu_item);
            mediaRemoteMenuItem = menu.findItem(R.id.media_remote_menu_item);
            mediaRemoteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    presentDefaultExpandedMediaControls();
                    // Returning false leaves the click unconsumed, so the normal menu handling
                    // still runs after the expanded controls are opened.
                    return false;
                }
            });
            showCastBtn(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are ignored once the activity is no longer valid.
        if (!Globals.isActivityValid(this)) {
            return false;
        }
        hideWarning();
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // When the page was opened from a reminder or push notification, Up finishes it
                // and starts HomeActivity instead of acting as back.
                if (bExtraFromNotifyReminder || bExtraFromNotifyFcm) {
                    startHomeActivity();
                } else {
                    onBackPressed();
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Overrides back key to handle showing remote dialog
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered in turn to the player fragment, an open snackbar, the comments tab and
        // the notification case; the first one that handles it stops the chain, and only if none
        // does is the default back behaviour used.
        if (isFinishing()) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPlayerCommonFragment != null && mPlayerCommonFragment.onActivityKeyDown(keyCode, event)) {
                return true;
            }
            if ((mSnackbar != null) && (mSnackbar.isShown())) {
                mSnackbar.dismiss();
                return true;
            }else if ((mEpisodeCommentFragment != null) && (mEpisodeCommentFragment.onActivityKeyDown(keyCode, event))) {
                return true;
            } else if (bExtraFromNotifyReminder || bExtraFromNotifyFcm) {
                startHomeActivity();
                return true;
            }
        }
        // Volume keys are offered to the player fragment first and fall back to the system
        // handling when it does not consume them.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if ((mPlayerCommonFragment != null) && (mPlayerCommonFragment.onActivityKeyDown(keyCode, event)))
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from login reloads the topic; any other request code goes to the comments tab,
        // which opened the photo picker.
        switch (requestCode) {
            // Returning from REQUEST_LOGIN reloads the topic so changes made there show up.
            case Globals.REQUEST_LOGIN: {
                ReloadPostTopicInfo();
                break;
            }
            default:
                // The photo picker is opened from this activity (CameraController); the comments
                // tab handles its result.
                if (mEpisodeCommentFragment != null) {
                    mEpisodeCommentFragment.onActivityResult(requestCode, resultCode, data);
                }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // On denial, the settings snackbar is shown only when the system will show no
            // rationale for either storage permission, which is the case after the user chose not
            // to be asked again.
            case Globals.REQUEST_CODE_ASK_PERM_SHARE: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                } else {
                    // permission denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Globals.showSnackbarForAppSetting(this, R.string.title_request_permission_share);
                            }
                        }
                    }
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On tablets outside fullscreen the topic column is reset to its fixed tablet width and
        // the related list is laid out again for the new configuration.
        if (Utils.isTablet(this) && (mTopicContainer != null) && (!isPlayerFullScreen())) {
            mTopicContainer.getLayoutParams().width =
                    getResources().getDimensionPixelSize(R.dimen.tablet_player_width);
            if (mRelatedEpisodeFragment != null) {
                mRelatedEpisodeFragment.updateRelatedRecyclerView();
            }
        }

        // The fullscreen comment panel is meaningful only in fullscreen, so any configuration
        // change outside fullscreen closes it.
        if (!isPlayerFullScreen()) {
            closeFullscreenCommentPanel();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_episode_name: {
                // Marking the text view selected is the state a marquee-ellipsized TextView needs
                // before it starts scrolling.
                aq.id(mTopicViewHolder.textEpisodeName).getTextView().setSelected(true);
                break;
            }
            case R.id.text_episode_desc: {
                aq.id(mTopicViewHolder.textEpisodeDesc).getTextView().setSelected(true);
                break;
            }
            // A tap on the channel number may prompt for login or profile setup, then refreshes
            // the label from the remote profile.
            case R.id.text_channel_number: {
                onChannelNumberClick();
                updateChannelNumber();
                break;
            }
        }
    }
    public void initTCAnalytic() {
        if (mTCAnalytic == null) {
            mTCAnalytic = TCAnalytic.Companion.getInstant(this);
        }
    }
    private void loadAdvertiseData() {

        // The ad panel stays hidden unless a successful response with at least one ad arrives;
        // failures are silently ignored.
        aq.id(R.id.panel_advertise).gone();
        final String appId = getString(R.string.app_name);
        final String screen = getString(R.string.screen_program);
        final String uuid = Globals.getUUID();
        String category = "";
        if (topicItem != null) {
            // Tags are joined with commas and split again: "News,Ch3,Evening,live" gives four
            // tags, while a non-live "News,Ch3,Evening," gives three because split drops trailing
            // empty strings; with no topic the empty string splits into one empty tag.
            category += topicItem.getCommunity() + ",";
            category += topicItem.getNam_channel_th() + ",";
            category += topicItem.getNam_epg_th() + ",";
            if  (topicItem.getLive_ep_flag()== 1) {
                category += "live";
            }
        }

        ArrayList<Advertise> advList = new ArrayList<>();
        final ServiceInterface si = FirebaseCloudServer.INSTANCE.createService();

        final String tags = category;

        GetAdvertiseRequest body = new GetAdvertiseRequest(appId, screen, uuid, tags.split(",") , 0);

        final Callback<GetAdvertiseResponse> oResponseCallback =
                new Callback<GetAdvertiseResponse>() {

                    @Override
                    public void onResponse(
                            @NonNull Call<GetAdvertiseResponse> call,
                            @NonNull Response<GetAdvertiseResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {

                            // Only response code 0 with a non-empty list shows ads.
                            if (response.body().getCode() == 0) {
                                try {
                                    ArrayList<Advertise> list = response.body().getData();
                                    if (list != null && !list.isEmpty()) {
                                        showAdvertise(list, screen, tags);
                                    }
                                } catch (Exception e) {
                                    Utils.logError(TAG, e);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<GetAdvertiseResponse> call,
                                          @NonNull Throwable error) {

                    }
                };
        si.getAdvertise(body).enqueue(oResponseCallback);
    }

    /**
     * Replaces the ad fragment, then hands it the data and fades the panel in 500 ms later,
     * because commit() runs asynchronously and the fragment's views may not exist yet.
     */
    private void showAdvertise(final ArrayList<Advertise> list, final String screen, final String tags) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final ProgramAdvertiseFragment fragment = ProgramAdvertiseFragment.newInstance(screen, tags);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.panel_advertise, fragment, "advertise")
                .commit();

        //update after 500millisec
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.setData(list);
                aq.id(R.id.panel_advertise).animate(android.R.anim.fade_in).visible();
            }
        }, 500);

    }

    public void showWorkingBarIndeterminate() {
        // The indeterminate bar is never shown over a fullscreen player; when shown it is tinted
        // orange.
        if (mPlayerCommonFragment.isFullscreen()) {
            return;
        }
        aq.id(R.id.progressbar_indeterminate).visible();
        if (aq.id(R.id.progressbar_indeterminate).getProgressBar() != null) {
            aq.id(R.id.progressbar_indeterminate).getProgressBar()
                    .getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.color_orange),
                            PorterDuff.Mode.SRC_IN);
        }
    }

    public void hideWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).gone();
    }

    @Override
    public void warningNoConnection() {
        aq.id(R.id.text_warning).text(R.string.title_device_offline);
        aq.id(R.id.warning_bar).visible();
    }

    /**
     * Distinguishes an offline device from a failed request by checking connectivity first.
     */
    @Override
    public void warningConnectionFailed() {
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection();
        } else {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed);
            aq.id(R.id.warning_bar).visible();
        }
    }

    @Override
    public void hideWarning() {
        aq.id(R.id.warning_bar).gone();
    }


    @Override
    public void showWorkingBar() {

        // Posted to the UI thread so background callbacks can call it; hideWorkingBar is not
        // posted and must be called on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWorkingBarIndeterminate();
                aq.id(R.id.progressbar_loading).visible();
            }
        });
    }

    @Override
    public void hideWorkingBar() {
        hideWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).gone();
    }

    @Override
    public void onWarningConnectionFailed() {
        warningConnectionFailed();
    }

    @Override
    public void showAlertDialog(int titleResId, int messageResId) {
        Utils.showAlertDialog(this, titleResId, messageResId);
    }

    @Override
    public void showAlertDialog(int titleResId, String message) {
        Utils.showAlertDialog(this, titleResId, message);
    }

    @Override
    public void showSnackbar(int messageResId, int actionResId) {
        showSnackbar(messageResId, actionResId, Snackbar.LENGTH_LONG, null);
    }

    @Override
    public void showSnackbar(int messageResId, int actionResId, int duration, View.OnClickListener onClickListener) {
        // The snackbar is kept so the back key and hideSnackbar can dismiss it later.
        mSnackbar = Utils.getSnackbar(this, messageResId, actionResId, duration, onClickListener);
        mSnackbar.show();
    }

    @Override
    public void hideSnackbar() {
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    public Fragment findFragmentByResID(int fragmentResID) {
        FragmentManager fm = getSupportFragmentManager();

        // Make sure pending transactions are applied before the lookup
        try {
            // Applies pending transactions so a fragment from a just-committed replace can be
            // found; if that throws, the lookup still runs against the committed state.
            fm.executePendingTransactions();
        } catch (Exception ex) {
        }

        // Retrieve the fragment
        Fragment fragment = fm.findFragmentById(fragmentResID);
        return fragment;
    }
    public Fragment findMediaPlayerFragment() {
        return findFragmentByResID(R.id.video_view);
    }


    /**
     * Uses the topic already in memory when there is one and otherwise loads it by postId.
     */
    public void ReloadPostTopicInfo() {
        if (topicItem != null) {

            bindData(topicItem);
        } else {
            GetPostTopic(postId);
        }

    }

    private void GetPostTopic(final int postId) {
        final ServiceInterface si = WebAppServer.INSTANCE.createService();
        String firebaseUID = Globals.getFirebaseUID();
        GetFeedPostTopicRequest body = new GetFeedPostTopicRequest(postId, firebaseUID);

        showWorkingBar();
        final Callback<GetFeedPostTopicResponse> oResponseCallback =
                new Callback<GetFeedPostTopicResponse>() {

                    @Override
                    public void onResponse(
                            @NonNull Call<GetFeedPostTopicResponse> call,
                            @NonNull Response<GetFeedPostTopicResponse> response) {
                        // The working bar is shared with the related tab, so it is hidden here
                        // only when that tab is not still loading.
                        if (mRelatedEpisodeFragment!= null && !mRelatedEpisodeFragment.isLoadingData()) {
                            hideWorkingBar();
                        }
                        if (response.isSuccessful() && response.body() != null) {

                            if (response.body().getCode() == 0) {
                                hideWarning();
                                try {
                                    // Only the first entry of the returned list is used; an empty
                                    // list throws, is logged, and the page stays unbound.
                                    FeedModel oFeedModel = response.body().getData().get(0);
                                    topicItem = new FeedItem(oFeedModel);
                                    bindData(topicItem);
                                } catch (Exception e) {
                                    Utils.logError(TAG, e);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(
                            @NonNull Call<GetFeedPostTopicResponse> call,
                            @NonNull Throwable error) {
                        hideWorkingBar();
                        warningConnectionFailed();

                    }
                };

        si.getFeedPostTopic(body).enqueue(oResponseCallback);
    }

    /**
     * Loads the upcoming EPG data of the item's channel and binds the next episode of its program.
     */
    public void LoadUpcomingEpisodeInfo(FeedItem item) {
        // The EPG window runs from 30 minutes before now to 3 hours after that start; at 20:00 the
        // request covers 19:30 to 22:30.
        final Calendar calendar = Calendar.getInstance();
        // Starting time
        calendar.add(Calendar.MINUTE, -30);
        final String startDate = Utils.formatXmlDate(calendar.getTime());
        // Ending time
        calendar.add(Calendar.HOUR, 3);
        final String endDate = Utils.formatXmlDate(calendar.getTime());

        // The holder carries the channel and program ids to processBindUpcomingEpisodeData, which
        // uses the program id to filter the channel's EPG.
        final EpisodeHolder pgHolder = new EpisodeHolder();
        pgHolder.idCh = item.getId_channel();
        pgHolder.idPg = (int) item.getId_program();
        net.evvotec.app.jarvis.Globals.URL_JARVIS_SERVER = "https://epg-server.example/";
        Callback<EpgDataPojo> cb = new Callback<EpgDataPojo>() {
            @Override
            public void onResponse(@NonNull Call<EpgDataPojo> call, @NonNull Response<EpgDataPojo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        processBindUpcomingEpisodeData(response.body().getMsgDesc().getEpgData(), pgHolder);
                    } catch (Exception e) {
                        Utils.logError(TAG, e);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<EpgDataPojo> call, @NonNull Throwable t) {
            }
        };

        final EpgDataRequestObj requestObj = new EpgDataRequestObj(pgHolder.idCh, startDate, endDate);
        ServiceGenerator.createService(NetworkServiceInterface.class).getEpgData(requestObj).enqueue(cb);
    }

    /**
     * Binds the first episode of the holder's program that has not ended yet,
     * or goes back home if there is none.
     *
     * @param arrData: List of EPG.
     * @param holder:  EPG holder.
     */
    private void processBindUpcomingEpisodeData(@NonNull List<EpgDataPojo.EpgData> arrData,
                                             @NonNull EpisodeHolder holder) {
        // Get current time
        final Date now = new Date();
        // Keeps the EPG entries of the holder's program whose stop time is still in the future, in
        // the order the server returned them, and uses the first one; for program 7, entries of
        // program 7 ending before now and entries of other programs are skipped.
        List<EpgDataPojo.EpgData> validEpisodes = new ArrayList<>();
        int nEpg = arrData.size();
        for (int index = 0; index < nEpg; index ++) {
            Date stopTime = Utils.parseStdDateTime(arrData.get(index).epg_stop);
            int id_program = arrData.get(index).id_program;
            if (stopTime.after(now) && holder.idPg == id_program){
                validEpisodes.add(arrData.get(index));
            }
        }
        // With no upcoming episode of the program in the window, the page is replaced by the home
        // screen.
        if (validEpisodes.size() == 0 || validEpisodes.get(0) == null) {
            startHomeActivity();
            return;
        }

        EpgDataPojo.EpgData item = validEpisodes.get(0);
        // The topic becomes a live item: the episode URL is cleared, so bindData plays url_live,
        // and the reminder flag is set to true.
        topicItem.setLive_ep_flag(1);
        topicItem.setEpg_video_url("");
        topicItem.setUrl_live(item.url_live);
        topicItem.setId_channel(item.id_channel);
        topicItem.setId_program(item.id_program);
        topicItem.setId_epg(item.id_epg);
        topicItem.setNam_epg_th(item.nam_epg_th);
        topicItem.setDesc_epg_th(item.desc_epg_th);
        topicItem.setChannel_image(item.channel_image);
        topicItem.setEpg_image(item.epg_image);
        topicItem.setCard_type(item.card_type);
        topicItem.setEpg_start(item.epg_start);
        topicItem.setEpg_stop(item.epg_stop);
        topicItem.setViews(item.views);
        topicItem.setLikes(item.likes);
        topicItem.setComments(item.comments);
        topicItem.setFlag_reminder(true);
        topicItem.setOndemand(item.ondemand);
        topicItem.setTimeshift(item.timeshift);
        topicItem.setComment_off(item.comment_off);
        topicItem.setChannel_pin(item.channel_pin);
        // Setting the flag forces bindData to start the new stream instead of only refreshing the
        // header.
        firstTimeVideoLoad = true;
        bindData(topicItem);
    }

    /**
     * Returns to minus from in milliseconds, negative when to is earlier, and 0 when either date
     * is null.
     */
    long getMilliSeconds(Date from, Date to) {
        if ((from != null) && (to != null)) {
            return to.getTime() - from.getTime();
        }
        return 0;
    }

    private void startHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // finish() and startActivity() both take effect after this method returns, so the home
        // screen opens and this page closes together.
        finish();
        startActivity(intent);
    }



    /**
     * Repoints the comment listener only when the epg id really changes; an id equal to the
     * current one, including the initial 0, leaves the adapter untouched.
     */
    void setCurrentVideoId(long newVideoId) {
        if (currentVideoId == newVideoId) {
            return;
        }
        currentVideoId = newVideoId;
        setupEpisodeCommentAdapter();
    }

    /**
     * The comment tab and the fullscreen comment panel share this one adapter, so pointing it at
     * comment_out/<currentVideoId> switches both; new comments are written to comment_in instead,
     * by postEpgCommentToFirebase.
     */
    public void setupEpisodeCommentAdapter() {
        if (mCommentAdapter == null) {
            return;
        }
        DatabaseReference ref = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("comment_out/" + currentVideoId);
        mCommentAdapter.setDatabaseReference(ref);
        if (mTopicViewHolder != null) {
            // The header count takes whatever item count the adapter holds right after the
            // reference is set.
            mTopicViewHolder.setCommentCount(mCommentAdapter.getItemCount());
        }
        if (mEpisodeCommentFragment != null) {
            mEpisodeCommentFragment.setupEpisodeCommentAdapter(mCommentAdapter);
        }
        if (mFullscreenCommentFragment != null) {
            mFullscreenCommentFragment.setupEpisodeCommentAdapter(mCommentAdapter);
        }

    }


    private void bindData(FeedItem feedItem) {
        bindData(feedItem, true);
    }

    /**
     * With updatePlayer false only the comment id and header are updated; with true the URL is
     * chosen, playback may start, and the title, comment state and ads are refreshed as well.
     */
    private void bindData(final FeedItem item, boolean updatePlayer) {

        if (isFinishing()) {
            return;
        }

        // The comment listener follows the bound episode before anything else is drawn.
        setCurrentVideoId(item.getId_epg());
        // Fix wrong image url
        String firstEPGImage = item.getEpg_image().replace("http://images.example/upload/http://", "http://");
        item.setEpg_image(firstEPGImage);
        // An item without a topic category shows its community as the category.
        if (item.getTopic_category() == null || item.getTopic_category().isEmpty()) {
            item.setTopic_category(item.getCommunity());
        }

        mFeedMultiTypeAdapter.bindTopicViewHolder(mTopicViewHolder, item);
        if (!updatePlayer) {
            return;
        }

        // The date overlay belongs on the cover image; when the cover is hidden because video is
        // showing, the date is hidden too.
        if (aq.id(R.id.image_cover).getView().getVisibility() != View.VISIBLE) {
            aq.id(mTopicViewHolder.episodeDateImageView).gone();
        }
        //check if this is live epg
        boolean isLive = (item.getLive_ep_flag() == 1);
        // T+7 means a live item whose timeshift flag is 1; such streams are played as live but can
        // be paused.
        boolean isTPlus7 = isLive && item.getTimeshift() == 1;
        Date epgStartDate = Globals.getDateFromString(item.getEpg_start(), Globals.getDateFormat());
        if (isLive) {
            currentVideoUrl = item.getUrl_live();
        } else {
            currentVideoUrl = item.getEpg_video_url();
        }
        //if this is T+7 Live, add ?timeshift in URL, in order to allow to Pause the Live video.
        if (isTPlus7) {
            // Only HLS playlist URLs get the suffix: ".../index.m3u8" becomes
            // ".../index.m3u8?timeshift", while any other live URL is left unchanged.
            if (currentVideoUrl.endsWith(".m3u8")) {
                currentVideoUrl += "?timeshift";
            }
        }
        final boolean needReload = firstTimeVideoLoad;
        if (needReload) {
            // If the cast session last loaded exactly this URL, the page shows the casting label
            // instead of starting local playback, and firstTimeVideoLoad stays true in that case.
            if ((sessionManager != null) && (sessionManager.getLastURL().equals(currentVideoUrl))) {
                aq.id(R.id.castingLabel).text("casting " + topicItem.getNam_channel_th() + " on chromecast");
                aq.id(R.id.castingLabel).visible();
            } else {
                loadVideo(item.getId_epg(),currentVideoUrl,
                        true,
                        isLive || isTPlus7,
                        Globals.getStringFormatFromDate(epgStartDate, "dd MMM yyyy"),
                        item.getNam_epg_th());
                firstTimeVideoLoad = false;
            }
            aq.id(mTopicViewHolder.textEpisodeName).getTextView().setSelected(true);
            aq.id(mTopicViewHolder.textEpisodeDesc).getTextView().setSelected(true);
            updateChannelNumber();
        }


        //set topic detail
        aq.id(R.id.text_app_bar_title).text(item.getNam_epg_th());

        ViewGroup.MarginLayoutParams dateLayout = (ViewGroup.MarginLayoutParams)
                mTopicViewHolder.episodeDateImageView.getLayoutParams();
        // The date label always gets a 30 dp bottom margin, converted to pixels for this device.
        dateLayout.bottomMargin = AQUtility.dip2pixel(this, 30f);
        mTopicViewHolder.episodeDateImageView.setLayoutParams(dateLayout);


        boolean commentOff = (item.getComment_off() == 1);
        setCommentOff(commentOff);
        mEpisodeCommentFragment.setCommentOff(isCommentOff());

        // Despite its name this is the time since the last pause; ads load when it exceeds three
        // minutes.
        long milliSecsLeft = Calendar.getInstance().getTimeInMillis() - timeStampSkipAds;

        if (milliSecsLeft > DURATION_SKIP_ADS_MSECS) {
            loadAdvertiseData();
        }
    }

    public void updateChannelNumber() {

        TCRemote tcRemote = TCRemote.Companion.getInstant(mActivity);
        if (tcRemote.isReadyProfile()) {
            // A channel number of 0 means the channel name was not found in the remote profile,
            // and the label is hidden.
            int channelNumber = tcRemote.getChNumberWithChName(topicItem.getNam_channel_th());
            String stbName = tcRemote.getCurrentStbName();

            if (channelNumber == 0) {
                aq.id(mTopicViewHolder.textChannelNumber).visibility(View.GONE);
            } else {
                String chNumber = "กล่อง " + stbName + " ช่องหมายเลข " + channelNumber;
                aq.id(mTopicViewHolder.textChannelNumber).text(chNumber)
                        .typeface(MyApplication.FONT_MAIN_REGULAR)
                        .textColorId(R.color.color_green_channel_number);

                aq.id(mTopicViewHolder.textChannelNumber).visibility(View.VISIBLE);
            }

        } else {
            // Without a ready remote profile, the label shows a fixed gray prompt string instead
            // of a number.
            aq.id(mTopicViewHolder.textChannelNumber)
                    .text("[ตั้งค่ากล่องและจานเพื่อแสดงหมายเลขช่อง]")
                    .typeface(MyApplication.FONT_MAIN_REGULAR)
                    .textColorId(R.color.color_topic_gray_text);
        }
    }

    /**
     * Setter of boolean variable: commentOff</br>
     * Whether commenting is turned off for the current topic.
     */
    public void setCommentOff(boolean commentOff) {
        this.commentOff = commentOff;
    }

    public boolean isCommentOff() {
        return (commentOff);
    }

    private void gotoLogin() {
        Globals.startLoginActivity(this);
    }

    private void showConfirmLogin() {
        DialogInterface.OnClickListener oClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoLogin();
            }
        };
        Utils.showConfirmDialog(this,
                R.drawable.icon_menu_profile2, R.string.dialog_title_login,
                getString(R.string.msg_please_login), oClickListener);
    }

    /**
     * The comment icon is shown only when it is requested and comments are on; otherwise the
     * transparent color resource is set as the icon, which leaves the button blank.
     */
    private void setEnablePlayerCommentIcon(boolean enable) {
        if (mPlayerCommonFragment == null) {
            return;
        }
        try {
            if (enable && (!isCommentOff())) {
                mPlayerCommonFragment.setCommentIcon(R.drawable.icon_menu_comment);
            } else {
                mPlayerCommonFragment.setCommentIcon(R.color.transparent);
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }

    @Override
    public void onTopicItemClick(View view, int position) {
        //Nothing to do
    }

    @Override
    public void onTopicLikeClick(View view, int position) {
        // click like here
        if (Globals.getFirebaseUID().length() == 0) {
            showConfirmLogin();
            return;
        }
        // The tapped item travels in the view's tag, not through the position argument.
        FeedItem item = (FeedItem) view.getTag(R.string.tag_id_feed_topic_item);
        TCSetLike like = TCSetLike.Companion.getInstant();
        like.send(item.getId_channel(), item.getId_program(), item.getId_epg(), item.getLike_flag());
        if (this != null) {
            TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(this);
            String screen = this.getResources().getString(R.string.screen_program);
            String likeAction = this.getResources().getString(R.string.like_action_add);
            int likeFlag = item.getLike_flag();
            // The analytics label uses the flag after the toggle: a flag of 0 becomes 1 and logs
            // the add action, a flag of 1 becomes 0 and logs the remove action; the position is
            // sent one-based.
            likeFlag = 1 - likeFlag;
            String likeLabel = (likeFlag == 0) ? this.getResources().getString(R.string.like_action_remove) : likeAction;
            tcAnalytic.sendEvents(screen, likeLabel, likeLabel, likeFlag + "",
                    item.getNam_channel_th(), item.getNam_epg_th(), item.getNam_epg_th(),
                    item.getCommunity(), position + 1);
        }
    }

    @Override
    public void onTopicAddCommentClick(View view, int itemPosition) {
        // click comment here
    }

    @Override
    public void onTopicShareClick(View view, int position, Bitmap bitmap) {
        // click share here
        if (Globals.getFirebaseUID().length() == 0) {
            showConfirmLogin();
            return;
        }
        FeedItem item = (FeedItem)view.getTag(R.string.tag_id_feed_topic_item);
        if (item == null) {
            return;
        }
        if (this != null) {
            TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(this);
            String screen = this.getResources().getString(R.string.screen_program);
            String shareAction = this.getResources().getString(R.string.share_action);
            tcAnalytic.sendEvents(screen, shareAction, shareAction, "",
                    topicItem.getNam_channel_th(), topicItem.getNam_epg_th(), topicItem.getNam_epg_th(),
                    topicItem.getCommunity(), position + 1);
        }

        // On Android M and later a missing storage permission stops the share here; the permission
        // is requested, with an explanation dialog first when the system asks for a rationale, and
        // the user has to tap share again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Globals.isPermissionsGranted(this, Globals.storagePermission)) {
                //request grant permission
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                        || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Globals.showMessageOKCancel(this, R.string.msg_request_permission_explain, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(Globals.storagePermission, Globals.REQUEST_CODE_ASK_PERM_SHARE);
                            }
                        }
                    });
                } else {
                    requestPermissions(Globals.storagePermission, Globals.REQUEST_CODE_ASK_PERM_SHARE);
                }
                return;
            }
        }

        //grant permission already
        if (mPlayerCommonFragment.getChildPlayerType() == MediaPlayerCommonFragment.PLAYER_TYPE_EXO) {
            Bitmap videoBitmap = mPlayerCommonFragment.getExoPlayerVideoBitmap();
            if (videoBitmap != null) {
                TCShare tcShare = TCShare.Companion.getInstant();
                tcShare.shareFeed(this, item.getNam_epg_th(), item.getDesc_epg_th(), item.getId_epg(), videoBitmap);
                return;
            }
        }
        TCShare tcShare = TCShare.Companion.getInstant();
        tcShare.shareFeed(this, item.getNam_epg_th(), item.getDesc_epg_th(), item.getId_epg(), bitmap);
    }

    @Override
    public void onTopicRemoteControllerClick(View view, int position) {
        // click remote here
        if (TextUtils.isEmpty(Globals.getFirebaseUID())) {
            showConfirmLogin();
            return;
        }
        FeedItem item = (FeedItem)view.getTag(R.string.tag_id_feed_topic_item);
        Globals.doRemoteClickForChannel(this, item.getNam_channel_th(), item.getNam_epg_th(),
                item.getNam_epg_th(), item.getCommunity(),
                getResources().getString(R.string.screen_program));
    }

    @Override
    public void onTopicReminderClick(ImageView imageView, int position) {
        // click reminder here
        if (TextUtils.isEmpty(Globals.getFirebaseUID())) {
            showConfirmLogin();
            return;
        }

        EpgService epgService = new EpgService();
        // The reminder is toggled from the current flag; the flag itself changes only when the
        // matching AddReminderEvent or DeleteReminderEvent arrives, so the icon drawn right below
        // still shows the old state.
        if (topicItem.getFlag_reminder()) {
            epgService.deleteReminder(0, 0,
                    CFSReminderManager.Companion.getInstant().feedItemToEpgModel(topicItem), this);
        } else {
            epgService.addReminder(0, 0,
                    CFSReminderManager.Companion.getInstant().feedItemToEpgModel(topicItem), this
                    , getResources().getString(R.string.screen_program));
        }
        updateAlarmImage();
    }

    //event for seeing more
    @Override
    public void onSeeMoreButtonClick(View view, int position) {
        //Nothing to do
    }

    //event for seeing more description
    @Override
    public void onEpisodeDescClick(View view, int position) {
        TextView tvDescription = (TextView) view.findViewById(R.id.text_episode_desc);
        // Toggles between one line and up to 50 lines; any limit other than 1 collapses back to
        // one line.
        if (tvDescription.getMaxLines() == 1) {
            tvDescription.setMaxLines(50);
        } else {
            tvDescription.setMaxLines(1);
        }
    }

    //player: video size changed
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        //Nothing to do
    }

    @Override
    public void onChannelNumberClick() {

        if (Globals.getFirebaseUID().isEmpty()) {
            showConfirmLogin();
            return;
        }
        // Logged-in users without a ready remote profile get a dialog that opens the audience info
        // screen or lets them dismiss it; with a ready profile nothing happens here.
        if (!TCRemote.Companion.getInstant(this).isReadyProfile()) {
            final Activity act = this;
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ErrorNoRemoteControl)
                    .setPositiveButton(R.string.btn_set_profile, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Globals.startAudienceInfoActivity(act);
                        }
                    })
                    .setNegativeButton(R.string.Dlg_LATER, null)
                    .create().show();
        }
    }

    @Override
    public void onCommentItemClick(View view, int position) {
        // A click on row 0 asks the adapter to load older comments; every click also hides the
        // comment shadow and shows the player's title bars.
        if (position == 0) {
            mCommentAdapter.getOldComment();
        }
        mFullscreenCommentFragment.hideShadowComment();
        if (mPlayerCommonFragment != null) {
            mPlayerCommonFragment.showTitleControlBars();
        }
    }

    @Override
    public void onCommentItemAdded(int position, CommentItem item) {
        // A new comment is forwarded to both the tab list and the fullscreen panel so both views
        // show it.
        mEpisodeCommentFragment.addNewCommentItem(position, item);
        mFullscreenCommentFragment.showNewCommentItem(item);


    }

    @Override
    public void onTCRemoteStatusChanged() {
        boolean blRemote = BLRemote.Companion.getInstant(mActivity).foundDefaultDevice();
        boolean tcRemote = TCRemote.Companion.getInstant(mActivity).getHasJack();
        // The remote counts as ready when either a default BL device was found or the headset jack
        // is connected; the overlay's remote selection reflects the jack alone.
        boolean isReady = (blRemote || tcRemote);
        mTopicViewHolder.setImageRemoteStatus(isReady);
        if (mPlayerCommonFragment != null) {
            int remoteIcon = isReady ? R.drawable.icon_remote_green : R.drawable.icon_remote;
            mPlayerCommonFragment.setRemoteIcon(remoteIcon);
        }

        boolean selected = TCRemote.Companion.getInstant(this).getHasJack();
        programFullscreenUIFragment.setRemoteSelected(selected);
    }

    @Subscribe
    public void onAddReminder(AddReminderEvent event) {

        // Only successful events change state; mode 0 is passed to ReminderUtils for an added
        // reminder and mode 1 for a deleted one.
        if (event.isSuccess()) {
            topicItem.setFlag_reminder(true);
            EpisodeHolder epgHolder = new EpisodeHolder();
            epgHolder.idPg = (int) event.getProgramId();
            epgHolder.idCh = event.getChannelId();
            epgHolder.pgName = event.getProgramName();
            ReminderUtils.updateReminderOfProgram(this, 0,
                    null, epgHolder);
            updateAlarmImage();
        }

    }

    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent event) {
        if (event.isSuccess()) {
            topicItem.setFlag_reminder(false);
            EpisodeHolder epgHolder = new EpisodeHolder();
            epgHolder.idPg = (int) event.getProgramId();
            epgHolder.idCh = event.getChannelId();
            epgHolder.pgName = event.getProgramName();
            ReminderUtils.updateReminderOfProgram(this, 1,
                    null, epgHolder);

            updateAlarmImage();
        }
    }

    private void initTabLayoutViewPager() {
        // Without a topic no tab fragments are created and the pager keeps no adapter.
        if (topicItem == null) {
            return;
        }
        mProgramTabInfoFragment = ProgramTabInfoFragment.Companion.newInstance(topicItem);
        mRelatedEpisodeFragment = ProgramTabRelatedFragment.Companion.newInstance(topicItem);

        mEpisodeCommentFragment = ProgramTabCommentFragment.newInstance(topicItem, bShowKeyboardAddComment);

        mTabViewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
        // A limit of 3 keeps every page of the three-page phone pager alive, so switching tabs
        // never recreates a fragment.
        mTabViewPager.setOffscreenPageLimit(3);

        mTabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Comment reading is tied to the selected tab: selecting comments attaches the
                // adapter to Firebase, and selecting any other tab detaches it so no comment
                // updates are read in the background.
                mSelectedTabIdx = position;
                final String screen = getString(R.string.screen_program);
                try {
                    String action = getResources().getString(R.string.page_action_select_program_extension);
                    if (Utils.isTablet(mActivity)) {
                        switch (position) {
                            case TAB_INDEX_COMMENT: {
                                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action,
                                        "PageSelected", getString(R.string.comments),
                                        topicItem.getNam_channel_th(), topicItem.getNam_epg_th(), topicItem.getNam_epg_th(),
                                        topicItem.getCommunity(), TAB_INDEX_COMMENT);
                                setupEpisodeCommentAdapter();
                                break;
                            }
                        }
                        // On tablets the related event is sent after the switch for every
                        // selection, including the comments tab.
                        mTCAnalytic.sendEvents(screen, action
                                , "PageSelected", getString(R.string.relate)
                                , topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                                topicItem.getNam_epg_th(), topicItem.getCommunity(), 0);
                        // On tablets a page change away from the comments tab detaches the
                        // comment listener. The listener is only kept while the
                        // comments tab is selected.
                        if (mCommentAdapter != null && position != TAB_INDEX_COMMENT) {
                            mCommentAdapter.clearDatabaseReference();
                        }


                    } else {
                        //layout for mobile
                        switch (position) {
                            case TAB_INDEX_COMMENT:
                                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action,
                                        "PageSelected", getString(R.string.comments),
                                        topicItem.getNam_channel_th(), topicItem.getNam_epg_th(), topicItem.getNam_epg_th(),
                                        topicItem.getCommunity(), TAB_INDEX_COMMENT);
                                setupEpisodeCommentAdapter();
                                break;
                            case TAB_INDEX_RELATE:
                                mTCAnalytic.sendEvents(screen, action
                                        , "PageSelected", getString(R.string.relate),
                                        topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                                        topicItem.getNam_epg_th(), topicItem.getCommunity(),0);
                                if (mCommentAdapter != null) {
                                    mCommentAdapter.clearDatabaseReference();
                                }
                                break;
                            case TAB_INDEX_INFORMATION:
                                mTCAnalytic.sendEvents(screen, action
                                        , "PageSelected", getString(R.string.information),
                                        topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                                        topicItem.getNam_epg_th(), topicItem.getCommunity(), 0);
                                if (mCommentAdapter != null) {
                                    mCommentAdapter.clearDatabaseReference();
                                }
                                break;
                        }
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTabLayout.setDistributeEvenly(true);

        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.sliding_tab_bg_selected));
        mTabLayout.setViewPager(mTabViewPager);
        MyApplication.applyViewGroupFont(mTabLayout, MyApplication.FONT_FAMILY_CENTURY_GOTHIC);

        // Live topics not opened from see-more keep the pager's current tab and log it once; other
        // topics open at index 1, which is related on phones and info on tablets.
        if  ((topicItem.getLive_ep_flag() == 1) && (source != FeedTopicFragment.SOURCE.SEEMORE)) {
            if (isFirstUpdateProgramTabViewPager) {
                try {
                    String action = getResources().getString(R.string.page_action_select_program_extension);
                    int position = mTabViewPager.getCurrentItem();
                    if (Utils.isTablet(mActivity)) {

                        if (position == TAB_INDEX_COMMENT) {
                            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action,
                                    "PageSelected", getString(R.string.comments),
                                    topicItem.getNam_channel_th(), topicItem.getNam_epg_th(), topicItem.getNam_epg_th(),
                                    topicItem.getCommunity(), TAB_INDEX_COMMENT);
                        }
                        mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action
                                , "PageSelected", getString(R.string.relate)
                                , topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                                topicItem.getNam_epg_th(), topicItem.getCommunity(), 0);

                    } else {
                        //layout for mobile
                        switch (position) {
                            case TAB_INDEX_COMMENT:
                                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action,
                                        "PageSelected", getString(R.string.comments),
                                        topicItem.getNam_channel_th(), topicItem.getNam_epg_th(), topicItem.getNam_epg_th(),
                                        topicItem.getCommunity(), TAB_INDEX_COMMENT);
                                break;
                            case TAB_INDEX_RELATE:
                                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action
                                        , "PageSelected", getString(R.string.relate),
                                        topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                                        topicItem.getNam_epg_th(), topicItem.getCommunity(), 0);
                                break;
                            case TAB_INDEX_INFORMATION:
                                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action
                                        , "PageSelected", getString(R.string.information),
                                        topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                                        topicItem.getNam_epg_th(), topicItem.getCommunity(), 0);
                                break;
                        }
                    }
                    isFirstUpdateProgramTabViewPager = false;
                } catch (Exception e) {}
            }
        } else {
            mTabViewPager.setCurrentItem(TAB_INDEX_RELATE);
        }

    }

    private void updateLike(FeedItem item) {
        if (item.getLike_flag() == 0) {
            aq.id(R.id.icon_like).image(R.drawable.icon_like_off);
        } else {
            aq.id(R.id.icon_like).image(R.drawable.icon_like_on);
        }
        aq.id(R.id.text_like_count).text(Utils.formatCount(item.getLikes()));

        // A like count of zero hides both the number and its icon.
        if (item.getLikes() == 0) {
            aq.id(R.id.text_like_count).gone();
            aq.id(R.id.text_like_count_icon).gone();
        } else {
            aq.id(R.id.text_like_count).visible();
            aq.id(R.id.text_like_count_icon).visible();
        }
    }

    private void updateAlarmImage() {
        aq.id(R.id.icon_reminder).image(topicItem.getFlag_reminder() ?
                R.drawable.icon_alarm_clock_on : R.drawable.icon_alarm_clock);
    }

    /**
     * Records a watch event for the current topic's channel and program with the given epg id; the
     * response code is only logged and failures are dropped.
     */
    void addTransactionWatch(long id_epg) {
        int id_channel = topicItem.getId_channel();
        long id_program = topicItem.getId_program();

        Log.d(TAG, "addTransactionWatch = " + id_channel + "," + id_program + "," + id_epg);

        ServiceInterface si = WebAppServer.INSTANCE.createService();
        final Callback callback = new Callback() {
            @Override
            public void onResponse(@NonNull Call call,
                                   @NonNull Response response) {
                Log.d(TAG, "code = " + response.code());
            }

            @Override
            public void onFailure(@NonNull Call call,
                                  @NonNull Throwable t) {
            }
        };
        si.addTransactionWatch(new AddTransactionWatchRequest(
                Globals.getFirebaseUID(),
                Globals.getUUID(),
                id_channel,
                id_program,
                id_epg
        )).enqueue(callback);
    }



    /**
     * These fields hold the last play event so sendLogStop can send exactly one matching stop
     * event and then clear them.
     */
    String logAction = "", logData = "";
    FeedItem logItem = null;
    void sendLogStop() {
        // Nothing is sent when no play event is pending; the stop action is the YouTube one when
        // the stored action text contains "youtube", and the live one otherwise.
        if (logAction.isEmpty())
        {
            return;
        }
        try {
            String stopAction =  (logAction.contains("youtube"))
                    ? getResources().getString(R.string.stop_youtube)
                    : getResources().getString(R.string.stop_live);
            String screen = getResources().getString(R.string.screen_program);
            if (mTCAnalytic != null) {
                mTCAnalytic.sendEvents(screen, stopAction, stopAction, logData,
                        logItem.getNam_channel_th(), logItem.getNam_epg_th(), logItem.getNam_epg_th(),
                        logItem.getCommunity(),0);
            }
        } catch (Exception e) {}
        logAction = "";
        logData = "";
        logItem = null;

    }
    void sendPlayYoutube(FeedItem item, String playURL, String playName) {
        try {
            String action = getResources().getString(R.string.play_youtube);
            String screen = getResources().getString(R.string.screen_program);
            logAction = action;
            // logData for YouTube is "channel,title,url".
            logData = item.getNam_channel_th() + "," + playName + "," + playURL;
            logItem = item;
            if (mTCAnalytic != null) {
                mTCAnalytic.sendEvents(screen, logAction, logAction, logData,
                    item.getNam_channel_th(), item.getNam_epg_th(), item.getNam_epg_th(),
                    item.getCommunity(),0);
            }
        } catch (Exception e) {}
    }
    void sendPlayLive(FeedItem item) {
        try{
            String action = getResources().getString(R.string.play_live);
            String screen = getResources().getString(R.string.screen_program);
            logAction = action;
            // logData for live is "channel,episode,community".
            logData = item.getNam_channel_th() + "," + item.getNam_epg_th() + "," + item.getCommunity();
            logItem = item;

            if (mTCAnalytic!=null) {
                mTCAnalytic.sendEvents(screen, logAction, logAction, logData,
                        item.getNam_channel_th(), item.getNam_epg_th(), item.getNam_epg_th(),
                        item.getCommunity(),0);
            }
        } catch (Exception e) {}
    }
    @Deprecated
    void sendLog(String category, String action, String value, String name) {
        // Stores the action and value so a later sendLogStop can close this event too.
        logAction = action;
        logData = value;
        if (mTCAnalytic!=null) {
            try {
                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), category, action, value, name,
                        topicItem.getNam_epg_th(), topicItem.getNam_epg_th(), topicItem.getCommunity(),0);
            } catch (Exception e){}
        }
    }

    @Override
    public BaseViewModel initViewModel() {
        // This activity uses no view model.
        return null;
    }
    /**
     * FragmentPagerAdapter calls getItem only for pages not already in the fragment manager, and
     * this adapter returns the instances built in initTabLayoutViewPager instead of new ones.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        Activity mAct;
        public TabPagerAdapter(Activity activity, FragmentManager fm) {
            super(fm);
            mAct = activity;
        }

        @Override
        public Fragment getItem(int position) {
            // Tablets map position 0 to comments and every other position to info.
            if (Utils.isTablet(mAct))
            {
                switch (position) {
                    case TAB_INDEX_COMMENT:
                        return mEpisodeCommentFragment;
                    case TAB_INDEX_INFORMATION_TABLET:
                        return mProgramTabInfoFragment;
                    default:
                        return mProgramTabInfoFragment;
                }
            }
            else //Layout for mobile
            {
                switch (position) {
                    case TAB_INDEX_COMMENT:
                        return mEpisodeCommentFragment;
                    case TAB_INDEX_INFORMATION:
                        return mProgramTabInfoFragment;
                    case TAB_INDEX_RELATE:
                        return mRelatedEpisodeFragment;
                    default:
                        return mProgramTabInfoFragment;
                }
            }

        }

        @Override
        public int getCount() {
            // Two pages on tablets and three on phones, matching the index constants.
            return Utils.isTablet(mAct)? 2 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (Utils.isTablet(mAct))
            {
                switch (position) {
                    case TAB_INDEX_COMMENT:
                        return getString(R.string.comments);
                    case TAB_INDEX_INFORMATION_TABLET:
                        return getString(R.string.information);
                    default:
                        return getString(R.string.information);
                }
            }
            else //Layout for mobile
            {
                switch (position) {
                    case TAB_INDEX_COMMENT:
                        return getString(R.string.comments);
                    case TAB_INDEX_INFORMATION:
                        return getString(R.string.information);
                    case TAB_INDEX_RELATE:
                        return getString(R.string.relate);
                    default:
                        return getString(R.string.information);
                }
            }



        }

    }

    @Override
    public CommentAdapter getCommentAdapter() {
        return mCommentAdapter;
    }

    /**
     * postEpgCommentToFirebase uses this id to build the comment_in path.
     */
    @Override
    public long getCurrentVideoId() {
        return currentVideoId;
    }

    @Override
    public void loadVideo(long id_epg, String videoURL,
                          boolean autoStart,
                          boolean isLiveStream,
                          String datePlaying,
                          String vdoTitle) {
        // An empty URL returns before any player or comment state is touched.
        if (TextUtils.isEmpty(videoURL)) {
            return;
        }
        showWorkingBar();

        // The player is reset to its default mode with controls enabled and no title before either
        // branch configures it.
        mPlayerCommonFragment.setModeDefaultPlayerMode();
        mPlayerCommonFragment.setShowVideoTitle(false);
        mPlayerCommonFragment.setEnableMediaControls(true);
        // The YouTube check is case-insensitive and matches "youtube" or "youtu.be" anywhere in
        // the URL.
        if (videoURL.toLowerCase().contains("youtube") || videoURL.toLowerCase().contains("youtu.be")) {
            bPlayingYoutube = true;
            aq.id(R.id.image_cover).gone();
            aq.id(R.id.fullscreenCommentFragment).gone();

            if (autoStart) {
                // YouTube playback starts only inside the MP4-list callback, so it needs
                // sessionManager, which exists only when casting is available; the list is kept
                // for casting choices.
                if (sessionManager != null) {
                    final String url = videoURL;
                    sessionManager.getYoutubeMP4List(videoURL, new ChromeCastSessionManager.YTMP4Callback() {
                        @Override
                        public void onReceiveMP4List(@NonNull ArrayList<YoutubeItem> itemList) {
                            try {
                                // YouTube and streams use different media types. The
                                // type decides which child player handles the URL.
                                mPlayerCommonFragment.doPlayVDO(url, VideoItem.TYPE_YOUTUBE, vdoTitle);
                                addTransactionWatch(id_epg);
                                sendPlayYoutube(topicItem, url, vdoTitle);
                                youtubeVideoList = itemList;
                                if (Globals.isChromeCastAvailable(getApplicationContext())) {
                                    if (sessionManager != null) {
                                        //switch to chromecast if castsession exists
                                        if (sessionManager.getConnectionState() == ChromeCastConnectionState.Connected) {
                                            if (sessionManager.getLastURL().equals(url)) {
                                                showCastBtn(true);
                                            } else {
                                                if (castSession != null) {
                                                    final Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            startCast();
                                                        }
                                                    }, 1000);
                                                }
                                            }
                                        }

                                    }
                                }
                            } catch (Exception e) {}
                        }
                    });
                }
            }
        } else {
            bPlayingYoutube = false;
            // Plain http URLs get the HTTP client and everything else gets the HTTPS client before
            // the stream opens.
            if (videoURL.startsWith("http://")) {
                FrameworkManager.setOkHttpClient(AQUtility.clientHTTP());
            } else {
                FrameworkManager.setOkHttpClient(AQUtility.clientHTTPS());
            }

            // Remote and comment buttons on the player exist only for live streams; recorded
            // videos clear both listeners.
            if (isLiveStream) {
                checkShowSuitablePlayerUI();
                mPlayerCommonFragment.setRemoteListener(TopicPageActivity.this);
                mPlayerCommonFragment.setCommentListener(TopicPageActivity.this);
            } else {
                mPlayerCommonFragment.setRemoteListener(null);
                mPlayerCommonFragment.setCommentListener(null);
            }
            if (autoStart) {
                if (mPlayerCommonFragment.isPlaying()) {
                    mPlayerCommonFragment.stop();
                }
                // Unless the URL already carries a uuid, one is appended with the device type:
                // "a/b.m3u8" becomes "a/b.m3u8?uuid=U&device=android", and "a/b.m3u8?timeshift"
                // becomes "a/b.m3u8?timeshift&uuid=U&device=android".
                if(!videoURL.contains("uuid")){
                    if (videoURL.contains("?")){
                        videoURL = videoURL.concat("&uuid=").concat(Globals.getUUID()).concat("&device=android");
                    } else {
                        videoURL = videoURL.concat("?uuid=").concat(Globals.getUUID()).concat("&device=android");
                    }
                }
                Log.d(TAG, "streamURL: " + videoURL);

                mPlayerCommonFragment.doPlayVDO(videoURL, VideoItem.TYPE_HLS_AVC, vdoTitle);
                addTransactionWatch(id_epg);
                sendPlayLive(topicItem);
                if (Globals.isChromeCastAvailable(getApplicationContext())) {
                    if (sessionManager != null) {
                        //switch to chromecast if castsession exists
                        if (sessionManager.getConnectionState() == ChromeCastConnectionState.Connected) {
                            // The cast check compares the last cast URL against this URL after the
                            // uuid was appended.
                            if (sessionManager.getLastURL().equals(videoURL)) {
                                showCastBtn(true);
                            } else {
                                if (castSession != null) {
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startCast();
                                        }
                                    }, 1000);
                                }
                            }
                        }

                    }
                }
            }

        }
        // Both branches end by pointing comments at the new episode.
        setCurrentVideoId(id_epg);
        Log.d(TAG, "loadVideo currentVideoId " + currentVideoId);
    }

    void showMessageAvailableInThailandOnly() {
        showAlertDialog(R.string.app_name, R.string.msg_available_in_thailand_only);
    }

    /**
     * Switches the page to a recorded related episode: the live flag is cleared, the description
     * becomes date plus video name, and firstTimeVideoLoad is set so that bindData with play true
     * starts it; with play false only the header changes and the flag stays set for the next full
     * bind.
     */
    @Override
    public void updateRelateVideo(ProgramListModel pgmModel, Video videoModel, boolean play) {

        topicItem.setLive_ep_flag(0);
        topicItem.setId_epg(pgmModel.getIdEpg());
        topicItem.setNam_epg_th(pgmModel.getNamEpgTh());
        topicItem.setDesc_epg_th(getTopicDescriptionString(videoModel.getVideoName(), pgmModel.getEpgStart()));
        topicItem.setEpg_start(pgmModel.getEpgStart());
        topicItem.setEpg_stop(pgmModel.getEpgStop());
        topicItem.setViews(pgmModel.getViews());
        topicItem.setLikes(pgmModel.getLikes());
        topicItem.setComments(pgmModel.getComments());
        topicItem.setEpg_image(videoModel.getUrlImage());
        topicItem.setEpg_video_url(videoModel.getVideoUrl());
        topicItem.setEpg_video_type(videoModel.getVideoType());
        firstTimeVideoLoad = true;
        bindData(topicItem, play);

    }


    @Override
    public void increaseCommentCount() {
        if (mTopicViewHolder != null) {
            mTopicViewHolder.increaseCommentCount();
        }
    }


    @Override
    public void closeFullscreenCommentPanel() {
        // Closing the panel reapplies the player UI because minimal mode depends on whether the
        // panel is visible.
        aq.id(R.id.fullscreenCommentFragment).gone();
        checkShowSuitablePlayerUI();
    }
    public boolean isVisibleFullscreenCommentPanel() {
        return(aq.id(R.id.fullscreenCommentFragment).getView().getVisibility() == View.VISIBLE);
    }

    public boolean isVisibleVerticalChannelPanel() {
        return(aq.id(R.id.live_channel_fragment).getView().getVisibility() == View.VISIBLE);
    }


    @Override
    public void toggleFullscreenCommentPanel() {
        // Outside fullscreen the toggle only ever closes the panel; inside fullscreen it flips
        // visibility, and it does nothing while the fullscreen comment fragment is missing.
        if (!isPlayerFullScreen()) {
            closeFullscreenCommentPanel();
            return;
        }
        if (mFullscreenCommentFragment != null) {
            if (isVisibleFullscreenCommentPanel()) {
                aq.id(R.id.fullscreenCommentFragment).gone();
            } else {
                aq.id(R.id.fullscreenCommentFragment).visible();
                Log.d(TAG, "FullscreenCommentFragment visible");
            }
        }

    }

    @Override
    public void showPlayerTitle() {
        Log.d(TAG, "showPlayerTitle");
        if (mPlayerCommonFragment == null) {
            return;
        }
    }

    @Override
    public void getOlderComment() {
        mCommentAdapter.getOldComment();
    }



    /**
     * push() creates a new unique, time-ordered key locally, and updateChildren writes the comment
     * under comment_in/<current id>/<key>; no completion listener is attached, so a failed write
     * is not reported here.
     */
    void postEpgCommentToFirebase(String message, int message_type) {
        DatabaseReference ref = MyFirebaseDBUtil.INSTANCE.getDatabase().getReference("comment_in/" + getCurrentVideoId());

        //post comment
        String key = ref.push().getKey();
        final CommentItem item = new CommentItem();
        item.dsp_name   = Globals.getUserDSPName();
        item.photo_uri  = Globals.getMemberProfileUrl();
        item.message    = message;
        item.message_type = message_type;

        Map<String, Object> commentValues = item.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(key, commentValues);

        ref.updateChildren(childUpdates);
    }

    @Override
    public boolean sendCommentMessage(String message, int message_type) {

        // Posting requires a logged-in user; the login prompt is shown and false is returned
        // otherwise.
        if (Globals.getFirebaseUID().length() == 0) {
            showConfirmLogin();
            return false;
        }

        // Messages made only of spaces, tabs, carriage returns or newlines are rejected, so " \n "
        // counts as empty; true means the comment was handed to Firebase.
        if (TextUtils.isEmpty(message) || (TextUtils.isEmpty(message.replaceAll("[ \r\n\t]", "")))) {
            showSnackbar(R.string.title_send_comment_empty, Snackbar.LENGTH_SHORT);
            return false;
        }
        postEpgCommentToFirebase(message, message_type);


        return true;
    }


    /**
     * Returns the short Thai Buddhist-era date followed by ", " and the video name, or just the
     * date when the name is empty.
     */
    private String getTopicDescriptionString(String videoName, String dateTime) {
        String string = Utils.formatShorterThaiDateBE(dateTime);
        if (!TextUtils.isEmpty(videoName)) {
            string = string + ", " + videoName;
        }
        return string;
    }

    void initFullscreenComment() {
        // The fullscreen comment panel is built around the tab's comment fragment, so that
        // fragment must already exist.
        mFullscreenCommentFragment = ProgramFullscreenCommentFragment.newInstance(mEpisodeCommentFragment);
    }


    void initLiveChannel() {
        mLiveChannelVerticalFragment = LiveChannelVerticalFragment.Companion.newInstance();

        LiveChannelVerticalListAdapter.OnClickCallback mOnClickCallback = new LiveChannelVerticalListAdapter.OnClickCallback() {
            @Override
            public void onItemClick(FeedModel data, int position) {
                Log.d(TAG, "onItemClick " + data.getNam_epg_th());
                firstTimeVideoLoad = true;
                topicItem = new FeedItem(data);
                TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(mActivity);
                String screen = mActivity.getResources().getString(R.string.screen_live);
                String action = mActivity.getResources().getString(R.string.show_program_by_channel_list_ver);
                tcAnalytic.sendEvents(screen, action
                        , action
                        , ""
                        , topicItem.getNam_channel_th()
                        , topicItem.getNam_epg_th()
                        , topicItem.getNam_epg_th()
                        , topicItem.getCommunity(), position + 1);

                bindData(topicItem);
            }

        };
        mLiveChannelVerticalFragment.setOnClickCallback(mOnClickCallback);


        mLiveChannelVerticalFragment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //reset auto hide timer
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    extendAutoFadeOut(5);
                }
                return false;
            }
        });

    }

    /**
     * Replaces the overlay fragment and hands it fresh channel-list and comment fragments; it runs
     * from onStart, after onCreate has built the comment tab fragment that initFullscreenComment
     * wraps.
     */
    void initFullscreenUI() {

        programFullscreenUIFragment = ProgramFullscreenUIFragment.Companion.newInstance();
        programFullscreenUIFragment.setProgramFullscreenUIListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fullscreen_ui, programFullscreenUIFragment)
                .commit();

        initLiveChannel();
        initFullscreenComment();
        programFullscreenUIFragment.setLiveChannelFragment(mLiveChannelVerticalFragment);
        programFullscreenUIFragment.setCommentFragment(mFullscreenCommentFragment);

    }
    /**
     * True only after the current video was loaded and reached the ready state.
     */
    public boolean isVideoLoaded() {
        return ((!firstTimeVideoLoad) && (bVideoLoaded));
    }
    public boolean isPlayerFullScreen() {
        return bPlayerFullScreen;
    }
    @Override
    public void onPlayerPlay() {


        try {
            Log.d(TAG, "onPlayerPlay");
            // The shared data model learns which channel is playing and whether it is live.
            ActDataModel.Companion.getInstance().setLivePlaying(
                    topicItem.getNam_channel_th()
                    , isLive());
            isPlaying =true;

            // While a cast session is active the local player is paused at once, so only the
            // receiver plays.
            if (isChromeCastCasting()) {
                mPlayerCommonFragment.pause();
            }

            aq.id(mTopicViewHolder.episodeDateImageView).gone();

            aq.id(R.id.icon_play).gone();

            if (isLive()) {
                boolean blRemote = BLRemote.Companion.getInstant(mActivity).foundDefaultDevice();
                boolean tcRemote = TCRemote.Companion.getInstant(mActivity).getHasJack();
                int remoteIcon = (blRemote || tcRemote) ? R.drawable.icon_remote_green : R.drawable.icon_remote;
                mPlayerCommonFragment.setRemoteIcon(remoteIcon);
            }
            // After stopCast, the first play seeks to the position reported by the cast session
            // manager when it is above zero; every exception in this method is swallowed.
            if (needSeekVdo) {
                needSeekVdo = false;
                int pos = sessionManager.getLastPosition();
                if (pos > 0) {
                    mPlayerCommonFragment.seekTo(pos);
                }
            }
        } catch (Exception e) {}


    }
    @Override
    public void onPlayerPause() {
        Log.d(TAG, "onPlayerPause");
        // While casting, the pause of the local player does not mark live playback as stopped,
        // because the receiver is still playing.
        if (!isChromeCastCasting()) {
            ActDataModel.Companion.getInstance().setLivePlaying(
                    topicItem.getNam_channel_th()
                    , false);
        }

        aq.id(mTopicViewHolder.episodeDateImageView).visible();
        sendLogStop();


    }
    @Override
    public void onPlayerError(Exception e) {

        // Error text such as "java.io.IOException: ...\nCaused by: ..." is matched by substring
        // below to pick the message.
        String message = String.format("%s\nCaused by: %s", e, e.getCause());
        Log.d(TAG, "onPlayerError: " + message);

        // Every error swaps the video area back to the cover and date and relocks the orientation.
        aq.id(R.id.video_frame).invisible();
        aq.id(R.id.image_cover).visible();
        aq.id(mTopicViewHolder.episodeDateImageView).visible();
        if (!isPlayerFullScreen()) {
            showTopicViewHolderRemote();
        }

        bVideoLoaded = false;
        Utils.lockDeviceOrientation(this);

        // A 403 in the error text shows the Thailand-only dialog and a 404 shows the not-found
        // toast; any other error shows the generic toast and a play button that rebinds the topic,
        // which reloads the video because firstTimeVideoLoad was set to true.
        if (message.contains("Response code: 403")) {
            showMessageAvailableInThailandOnly();
        } else if (message.contains("Response code: 404")) {
            Utils.showNotifyToast(this, R.string.msg_streaming_not_found);
        } else {
            Utils.showNotifyToast(this, R.string.msg_streaming_play_failed);
            firstTimeVideoLoad = true;

            final AQuery container = new AQuery(mTopicContainer);
            container.id(R.id.icon_play).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.id(R.id.icon_play).gone();
                    bindData(topicItem);

                }
            });
        }
    }

    public void showTopicViewHolderRemote() {
        try {
            Log.d(TAG, "showTopicViewHolderRemote");
            aq.id(mTopicViewHolder.imgRemote).visible();
        } catch (Exception e) {}

    }
    public void hideTopicViewHolderRemote() {
        try {
            Log.d(TAG, "hideTopicViewHolderRemote");
            aq.id(mTopicViewHolder.imgRemote).gone();
        } catch (Exception e) {}
    }



    @Override
    public void onShowControlBar() {
        Log.d(TAG, "onShowControlBar " + isPlayerFullScreen() + ", " + isLive());
        // In live fullscreen the overlay appears with the control bar; the player tab shows the
        // Exo overlay bar, while the comment and channel tabs hide it.
        if (isPlayerFullScreen() && isLive()) {
            showFullscreenUI();
            if (programFullscreenUIFragment.getPlayerSelected()) {
                showOverlayControlBar();
            } else if (programFullscreenUIFragment.getCommentSelected() || programFullscreenUIFragment.getChannelSelected()){
                hideOverlayControlBar();
            }

            programFullscreenUIFragment.setCommentEnabled (!isCommentOff());
            // While casting and not on the player tab, the player button is enabled only for
            // timeshift live streams.
            if (isChromeCastCasting() && (!programFullscreenUIFragment.getPlayerSelected())) {
                programFullscreenUIFragment.setPlayerEnabled(topicItem.getTimeshift() == 1);
            }
        }
        if (!isPlayerFullScreen() && isLive()) {
            showTopicViewHolderRemote();
        }
        bShowControlBar = true;

    }
    public void hideControlBar() {
        // Resets the two-step channel hide and removes the channel list, the overlay and the
        // header remote icon.
        waitngHideChannel = false;
        Log.d(TAG, "onHideControlBar");
        aq.id(R.id.live_channel_fragment).gone();

        bShowControlBar = false;

        hideFullscreenUI();

        hideTopicViewHolderRemote();
    }



    @Override
    public void onHideControlBar() {

        // While the comment tab is selected the overlay never hides on its own.
        if (programFullscreenUIFragment.getCommentSelected()) {
            return;
        }
        //hide only channel is seleted, waiting for hiding second round
        if (programFullscreenUIFragment.getChannelSelected() && (!waitngHideChannel)) {
            waitngHideChannel = true;
            extendAutoFadeOut(5);
            return;
        }
        hideControlBar();


    }
    @Override
    public void onTouchPlayerScreen() {
        Log.d(TAG, "onTouchPlayerScreen ");

        // Acts only when the channel tab is waiting for its second hide, and then hides the Exo
        // bars and the overlay at once.
        if (!(programFullscreenUIFragment.getChannelSelected() && waitngHideChannel)) {
            return;
        }

        try {
            if (mPlayerCommonFragment.getChildPlayerType() == MediaPlayerCommonFragment.PLAYER_TYPE_EXO) {
                ((MediaPlayerExoFragment) mPlayerCommonFragment.getChildPlayerFragment()).hideTitleControlBars();
                hideControlBar();
                Log.d(TAG, "onTouchPlayerScreen : hideTitleControlBars");
            }
        } catch (Exception e) {}

    }

    public void hideKeyboard() {
        try {
            Log.d(TAG, "hideKeyboard");
            // getCurrentFocus() may return null when nothing has focus; the resulting exception is
            // ignored.
            Utils.hideSoftKeyboard(TopicPageActivity.this, getCurrentFocus().getWindowToken());
        } catch (Exception e) {}
    }






    @Override
    public void onGoToFullscreen() {

        hideKeyboard();
        // The overlay is enabled first and itself returns for non-live topics, so recorded videos
        // go fullscreen without it.
        enableFullscreenUI();


        if (mPlayerCommonFragment == null) {
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Translucent navigation and immersive mode are applied only on KitKat and later devices
        // that have on-screen buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Utils.hasOnScreenButtons(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (Utils.hasOnScreenButtons(this))){
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }



        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        aq.id(R.id.panel_topic_detail).gone();
        aq.id(R.id.panel_topic_social).gone();
        aq.id(R.id.tabLayout_mode).gone();
        aq.id(R.id.view_pager_social).gone();
        aq.id(R.id.panel_relate).gone();
        aq.id(R.id.fullscreenCommentFragment).gone();
        if (bShowControlBar && isLive()) {
            aq.id(R.id.live_channel_fragment).gone();
        } else {
            aq.id(R.id.live_channel_fragment).gone();
        }

        ViewGroup.MarginLayoutParams videoLayoutParams = (ViewGroup.MarginLayoutParams) mPlayerFrame.getLayoutParams();
        ViewGroup.MarginLayoutParams videoCoverLayoutParams = (ViewGroup.MarginLayoutParams) mCoverContainer.getLayoutParams();
        ViewGroup.MarginLayoutParams topicLayoutParams = (ViewGroup.MarginLayoutParams) mTopicContainer.getLayoutParams();
        // The player frame, the topic container and the casting label all fill the screen and the
        // cover loses its margins.
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        topicLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        topicLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        videoCoverLayoutParams.setMargins(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoCoverLayoutParams.setMarginEnd(0);
            videoCoverLayoutParams.setMarginStart(0);
        }
        mPlayerFrame.setLayoutParams(videoLayoutParams);
        mCastingLabelFrame.setLayoutParams(videoLayoutParams);
        mCoverContainer.setLayoutParams(videoCoverLayoutParams);

        // The flag must be set before checkShowSuitablePlayerUI, which reads it to decide on
        // minimal mode and the comment icon.
        bPlayerFullScreen = true;

        checkShowSuitablePlayerUI();

        if (mCommentAdapter != null) {
            mCommentAdapter.setFullScreen(true);
        }
        SoftKeyboardUtils.resetLastOrientation();

        if (Utils.hasOnScreenButtons(TopicPageActivity.this)) {

            // When the reported visibility lacks SYSTEM_UI_FLAG_FULLSCREEN, the navigation bar is
            // scheduled to hide again after 3 seconds, and the player's title bars are hidden
            // while the player tab is selected.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // System bars came back: schedule hiding the on-screen navigation again
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        try {

                            checkAutoHideOnscreenNavigationBar();
                            if ((programFullscreenUIFragment != null) && (programFullscreenUIFragment.getPlayerSelected())) {
                                if (mPlayerCommonFragment != null) {
                                    mPlayerCommonFragment.hideTitleControlBars();
                                }
                            }
                        } catch (Exception e) {}
                    }
                }
            });
        }

    }

    @Override
    public void onReturnFromFullscreen() {
        hideKeyboard();
        // The overlay is reset to player mode before it is hidden, so the next fullscreen entry
        // starts on the player tab.
        setFullscreenUIPlayerMode();
        disableFullscreenUI();


        if (mPlayerCommonFragment == null) {
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Utils.hasOnScreenButtons(this)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        ViewGroup.MarginLayoutParams videoLayoutParams = (ViewGroup.MarginLayoutParams) mPlayerFrame.getLayoutParams();
        ViewGroup.MarginLayoutParams videoCoverLayoutParams = (ViewGroup.MarginLayoutParams) mCoverContainer.getLayoutParams();
        ViewGroup.MarginLayoutParams topicLayoutParams = (ViewGroup.MarginLayoutParams) mTopicContainer.getLayoutParams();
        // Restores the sizes and margins captured in onCreate, including start and end margins on
        // Jelly Bean MR1 and later.
        videoLayoutParams.width = mOldPlayerWidth;
        videoLayoutParams.height = mOldPlayerHeight;
        topicLayoutParams.width = mOldMainTopicContentWidth;
        topicLayoutParams.height = mOldMainTopicContentHeight;

        videoCoverLayoutParams.setMargins(mNormalLeftMargin, mNormalTopMargin, mNormalRightMargin, mNormalBottomMargin);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoCoverLayoutParams.setMarginEnd(mNormalRightMargin);
            videoCoverLayoutParams.setMarginStart(mNormalLeftMargin);
        }
        mPlayerFrame.setLayoutParams(videoLayoutParams);
        mCastingLabelFrame.setLayoutParams(videoLayoutParams);
        mCoverContainer.setLayoutParams(videoCoverLayoutParams);

        aq.id(R.id.panel_topic_detail).visible();
        aq.id(R.id.panel_topic_social).visible();
        aq.id(R.id.tabLayout_mode).visible();
        aq.id(R.id.view_pager_social).visible();
        aq.id(R.id.panel_relate).visible();
        aq.id(R.id.fullscreenCommentFragment).gone();
        aq.id(R.id.live_channel_fragment).gone();

        // The flag is cleared before checkShowSuitablePlayerUI so the player leaves minimal mode
        // and drops the comment icon.
        bPlayerFullScreen = false;

        checkShowSuitablePlayerUI();


        if (mCommentAdapter != null) {
            mCommentAdapter.setFullScreen(false);
        }
        SoftKeyboardUtils.resetLastOrientation();
        //set back to normal status
        if (Utils.hasOnScreenButtons(TopicPageActivity.this)) {
            // The system UI listener exists only in fullscreen and is removed here.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }

    }

    @Override
    public void onCommentClicked() {
        hideKeyboard();
        // The player's comment button does nothing while comments are off for the topic.
        if (isCommentOff())
            return;
        toggleFullscreenCommentPanel();

    }

    @Override
    public void onRemoteClicked() {
        hideKeyboard();
        onTopicRemoteControllerClick(mTopicViewHolder.imgRemote, 0);
    }

    @Override
    public void onKeyboardShown(int orientation) {
        //hide unnecessary panels
        if (!bPlayerFullScreen) {
            aq.id(R.id.panel_topic_detail).gone();
            aq.id(R.id.tabLayout_mode).gone();
        }
    }

    @Override
    public void onKeyboardHidden() {
        //bring back unnecessary panels
        if (!bPlayerFullScreen) {
            aq.id(R.id.panel_topic_detail).visible();
            aq.id(R.id.tabLayout_mode).visible();
        }
    }

    @Override
    public void onSelectChoice(String choice) {
        // Passes the choice made in the remote dialog to TCRemote's headset jack handling.
        mTCRemote.onHeadsetJackSelectChoice(choice);
    }

    @Override
    public void onConnectionStateDidChange(@NonNull ChromeCastConnectionState connectionState) {
        // Without a player fragment, as after onDestroy, connection changes are ignored.
        if (mPlayerCommonFragment == null) {
            return;
        }
        Log.d(TAG, "connectionState " + connectionState);
        // A new connection starts casting one second later, and a disconnect calls stopCast one
        // second later, which reloads local playback.
        if (Globals.isChromeCastAvailable(getApplicationContext()) &&
            (connectionState == ChromeCastConnectionState.Connected) && (castSession != null)) {

            showCastBtn(true);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCast();
                }
            }, 1000);

        }
        if (connectionState == ChromeCastConnectionState.Disconnected) {
            showCastBtn(true);

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopCast();
                }
            }, 1000);
        }

    }
    @Override
    public void onCastSessionDidChange(@NonNull CastSession session) {
        // The latest session is kept because startCast and playCatchup read the device id and
        // media client from it.
        castSession = session;
    }


    public void presentDefaultExpandedMediaControls() {
        Intent intent = new Intent(this, ExpandedControlsActivity.class);
        startActivity(intent);
    }


    public String getCurrentVideoUrl() {
        return (currentVideoUrl);
    }


    void setFullscreenUITitle() {
        try {
            programFullscreenUIFragment.setVdoName(topicItem.getNam_epg_th());
        } catch (Exception e) {}
    }

    /**
     * Casting forces channel mode because the local player is stopped; otherwise the overlay keeps
     * channel mode when it was selected and falls back to player mode.
     */
    void setFullscreenUIMode() {
        try {
            if (programFullscreenUIFragment == null) {
                return;
            }
            setFullscreenUITitle();
            if (isChromeCastCasting()) {
                setFullscreenUIChannelMode();
            } else if (programFullscreenUIFragment.getChannelSelected()) {
                setFullscreenUIChannelMode();
            } else {
                setFullscreenUIPlayerMode();
            }
            // The overlay's cast button is enabled only once the options menu has created the
            // route item.
            if (mediaRouteMenuItem != null) {
                programFullscreenUIFragment.setCastEnabled(true);
            }
            boolean selected = TCRemote.Companion.getInstant(this).getHasJack();
            programFullscreenUIFragment.setRemoteSelected(selected);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Also sets the Exo media controller to VISIBLE or INVISIBLE to match.
     */
    void setEnableOverlayControl(boolean enabled) {
        if (mPlayerCommonFragment!=null) {

            mPlayerCommonFragment.setEnableOverlayControl(enabled);
            setMediaControllerVisibility((enabled) ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * The three mode setters each select exactly one of player, channel and comment;
     * onShowControlBar, onHideControlBar and onTouchPlayerScreen read these flags.
     */
    void setFullscreenUIPlayerMode() {
        programFullscreenUIFragment.setCommentSelected(false);
        programFullscreenUIFragment.setPlayerSelected(true);
        programFullscreenUIFragment.setChannelSelected(false);

        programFullscreenUIFragment.setVisibleCommentFragment(false);
        programFullscreenUIFragment.setVisibleLiveChannelFragment(false);
        programFullscreenUIFragment.setVisibleBottomView(false);
        // Only player mode re-enables the player's media controls and shows its title bars.
        mPlayerCommonFragment.setEnableMediaControls(true);

        mPlayerCommonFragment.showTitleControlBars();

        setEnableOverlayControl(true);
    }
    /**
     * Channel mode shows the channel list and the overlay's bottom view and turns the player
     * overlay off.
     */
    void setFullscreenUIChannelMode() {
        programFullscreenUIFragment.setCommentSelected(false);
        programFullscreenUIFragment.setPlayerSelected(false);
        programFullscreenUIFragment.setChannelSelected(true);

        programFullscreenUIFragment.setVisibleCommentFragment(false);
        programFullscreenUIFragment.setVisibleLiveChannelFragment(true);
        programFullscreenUIFragment.setVisibleBottomView(true);
        setEnableOverlayControl(false);
    }
    /**
     * Comment mode shows the comment panel and the bottom view and turns the player overlay off.
     */
    void setFullscreenUICommentMode() {
        programFullscreenUIFragment.setCommentSelected(true);
        programFullscreenUIFragment.setPlayerSelected(false);
        programFullscreenUIFragment.setChannelSelected(false);

        programFullscreenUIFragment.setVisibleCommentFragment(true);
        programFullscreenUIFragment.setVisibleLiveChannelFragment(false);
        programFullscreenUIFragment.setVisibleBottomView(true);

        setEnableOverlayControl(false);
    }

    public void setMediaControllerVisibility(int visibility) {
        Log.d(TAG, "setMediaControllerVisibility");
        try {
            if (mPlayerCommonFragment == null) {
                return;
            }

            // Only the Exo child player has a media controller to change; other player types are
            // left alone.
            if (mPlayerCommonFragment.getChildPlayerType() == MediaPlayerCommonFragment.PLAYER_TYPE_EXO) {
                MediaPlayerExoFragment f = (MediaPlayerExoFragment) mPlayerCommonFragment.getChildPlayerFragment();
                if (f != null) {
                    f.setMediaControllerVisibility(visibility);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public void exoHideTitleBar() {
        Log.d(TAG, "exoHideTitleBar");
        try {
            if (mPlayerCommonFragment == null) {
                return;
            }

            if (mPlayerCommonFragment.getChildPlayerType() == MediaPlayerCommonFragment.PLAYER_TYPE_EXO) {
                MediaPlayerExoFragment f = (MediaPlayerExoFragment) mPlayerCommonFragment.getChildPlayerFragment();
                if (f != null) {
                    f.hideTitleBar();
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    public void enableFullscreenUI() {
        Log.d(TAG, "enableFullscreenUI " + isLive());
        // Only live topics get the fullscreen overlay.
        if (!isLive()) {
            return;
        }


        hideTopicViewHolderRemote();
        mPlayerCommonFragment.setShowVideoTitle(false);
        exoHideTitleBar();

        setFullscreenUIMode();

        showFullscreenUI();
    }

    public void disableFullscreenUI() {
        Log.d(TAG, "disableFullscreenUI");
        hideFullscreenUI();
        // Turning the overlay off gives the player back its own video title.
        mPlayerCommonFragment.setShowVideoTitle(true);

    }

    void showOverlayControlBar() {
        try {
            Log.d(TAG, "showOverlayControlBar");
            if (mPlayerCommonFragment.getChildPlayerType() == MediaPlayerCommonFragment.PLAYER_TYPE_EXO) {
                MediaPlayerExoFragment f = (MediaPlayerExoFragment) mPlayerCommonFragment.getChildPlayerFragment();
                f.showOverlayControlBar();
            }
        } catch (Exception e) {
            Log.d(TAG, "showOverlayControlBar " + e.getMessage());
        }
    }
    void hideOverlayControlBar() {
        try {
            Log.d(TAG, "hideOverlayControlBar");
            if (mPlayerCommonFragment.getChildPlayerType() == MediaPlayerCommonFragment.PLAYER_TYPE_EXO) {
                MediaPlayerExoFragment f = (MediaPlayerExoFragment) mPlayerCommonFragment.getChildPlayerFragment();
                f.hideOverlayControlBar();
            }
        } catch (Exception e) {
            Log.d(TAG, "hideOverlayControlBar " + e.getMessage());
        }
    }

    /**
     * Pushes the Exo player's auto-hide of the title and control bars back by the given number of
     * seconds; other player types ignore it.
     */
    void extendAutoFadeOut(int second) {
        try{
            Log.d(TAG, "extendAuto");
            if (mPlayerCommonFragment.getChildPlayerType() == MediaPlayerCommonFragment.PLAYER_TYPE_EXO) {
                MediaPlayerExoFragment f = (MediaPlayerExoFragment) mPlayerCommonFragment.getChildPlayerFragment();
                f.delayHideTitleControlBars(second);
            }
        } catch (Exception e) {
            Log.d(TAG, "extendAuto " + e.getMessage());
        }
    }

    public void showFullscreenUI() {
        aq.id(R.id.fullscreen_ui).visible();
    }
    public void hideFullscreenUI() {
        aq.id(R.id.fullscreen_ui).gone();
    }
    /**
     * Casting means casting is available, the session manager is not Disconnected, and the
     * CastContext has a current session; any exception counts as not casting.
     */
    boolean isChromeCastCasting() {
        if (!Globals.isChromeCastAvailable(this)) {
            return false;
        }
        try {
            if (ChromeCastSessionManager.Companion.getInstant().getConnectionState() == ChromeCastConnectionState.Disconnected) {
                return false;
            }
            CastContext mCastContext = CastContext.getSharedInstance(this);
            return (mCastContext.getSessionManager().getCurrentCastSession() != null);
        } catch (Exception e) {
            Log.d(TAG, "isChromeCastCasting " + e.getMessage());
            return (false);
        }
    }

    @Override
    public void onCommentClick() {

        Log.d(TAG, "onCommentClick");
        setFullscreenUICommentMode();
        extendAutoFadeOut(10);
        // Entering comment mode also attaches the shared comment adapter to the current episode.
        setupEpisodeCommentAdapter();

    }
    @Override
    public void onPlayerClick() {

        Log.d(TAG, "onPlayerClick");
        hideKeyboard();
        // While casting, the player button opens the expanded cast controls instead of switching
        // the overlay.
        if (isChromeCastCasting() ) {
            Log.d(TAG, "onPlayerClick presentDefaultExpandedMediaControls");
            presentDefaultExpandedMediaControls();
        } else {
            setFullscreenUIPlayerMode();
        }
        extendAutoFadeOut(10);
        // Leaving the comment tab detaches the comment listener.
        if (mCommentAdapter != null) {
            mCommentAdapter.clearDatabaseReference();
        }

    }

    @Override
    public void onChannelClick() {
        Log.d(TAG, "onChannelClick");
        hideKeyboard();
        setFullscreenUIChannelMode();
        extendAutoFadeOut(10);
        if (mCommentAdapter != null) {
            mCommentAdapter.clearDatabaseReference();

        }
    }



    @Override
    public void onCastClick() {
        Log.d(TAG, "onCastClick");
        hideKeyboard();
        // Forwards the overlay's cast button to the action bar view whose id equals the route menu
        // item's id by simulating a click on it.
        aq.id(mediaRouteMenuItem.getItemId()).click();
    }
    @Override
    public void onRemoteClick() {
        Log.d(TAG, "onRemoteClick");
        onTopicRemoteControllerClick(mTopicViewHolder.imgRemote, 0);
    }

    @Override
    public void onExitFullscreenClick() {
        Log.d(TAG, "onExitFullscreenClick");
        try {
            if (mPlayerCommonFragment != null) {
                mPlayerCommonFragment.setFullscreen(false);
            }
        } catch (NullPointerException ignored) {}
    }

    /**
     * A null topic throws inside the try and counts as not live.
     */
    public boolean isLive() {
        try {
            return (topicItem.getLive_ep_flag()==1);
        } catch (Exception e) {

        }
        return false;
    }

    public void showCastLabel() {
        // The local player stops and the label names the channel being cast; the overlay switches
        // to channel mode and comment reading is detached.
        mPlayerCommonFragment.stop();
        aq.id(R.id.castingLabel).text("casting " + topicItem.getNam_channel_th() + " on chromecast");
        aq.id(R.id.castingLabel).visible();
        Log.d(TAG, "showCastLabel");
        setFullscreenUIChannelMode();

        if (mCommentAdapter!=null) {
            mCommentAdapter.clearDatabaseReference();
        }
    }
    public void startCast() {
        if (!Globals.isChromeCastAvailable(this)) {
            return;
        }
        // The player is put into fullscreen before anything is sent to the receiver.
        mPlayerCommonFragment.setFullscreen(true);

        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, topicItem.getNam_epg_th());
        movieMetadata.putString(MediaMetadata.KEY_SERIES_TITLE, topicItem.getDesc_epg_th());
        movieMetadata.addImage(new WebImage(Uri.parse(topicItem.getEpg_image())));


        if ((topicItem.getLive_ep_flag() == 1)) {

            ActDataModel.Companion.getInstance().setLivePlaying(
                    topicItem.getNam_channel_th(), true);

            //cast current timeshift
            if (mPlayerCommonFragment.getEpisodeHolder().action.equals("timeshift")
                    && (mPlayerCommonFragment.getCurrentPosition() < 60*60*1000)) { //within 1 hour
                //Define Date Time format
                SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                // Both ends of the catchup window use pattern yyyyMMddHHmmss in GMT, start exactly
                // one hour before end, and are appended with "&" or "?" depending on whether the
                // live URL already has a query; a fixed 3600 is passed as the duration.
                sf.setTimeZone(TimeZone.getTimeZone("GMT"));
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                String end = sf.format(calendar.getTime());
                calendar.add(Calendar.HOUR_OF_DAY, -1); //go back not more 1 hour
                String start = sf.format(calendar.getTime());
                final String catchupURL = topicItem.getUrl_live() + (topicItem.getUrl_live().contains("?") ? "&" : "?") + "catchup&start="+ start+ "&end="+end;
                final long duration = 3600L;
                playCatchup(catchupURL, duration);
                return;
            }


            //use ChromeCast Connect & stream Live
            if (castSession != null) {

                // A live topic with an empty live URL casts nothing.
                if (topicItem.getUrl_live().isEmpty()) {
                    return;
                }
                //append uuid
                String streamURL  = topicItem.getUrl_live();
                // The cast device id is appended as uuid with device=chromecast, and the extended
                // URL is written back into the topic's url_live: "a/b.m3u8" becomes
                // "a/b.m3u8?uuid=D&device=chromecast".
                if (!streamURL.contains("uuid")) {
                    String uuid = castSession.getCastDevice().getDeviceId();
                    if (streamURL.contains("?")){
                        streamURL = streamURL.concat("&uuid=").concat(uuid).concat("&device=chromecast");
                    } else {
                        streamURL = streamURL.concat("?uuid=").concat(uuid).concat("&device=chromecast");
                    }
                    topicItem.setUrl_live(streamURL);
                }
                Log.d(TAG, "streamURL: " + topicItem.getUrl_live());

                // Live streams are sent as HLS with STREAM_TYPE_LIVE and the largest possible
                // duration.
                MediaInfo mediaInfo = new MediaInfo.Builder(topicItem.getUrl_live())
                        .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                        .setContentType("application/vnd.apple.mpegurl")
                        .setMetadata(movieMetadata)
                        .setStreamDuration(Long.MAX_VALUE)
                        .build();
                RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    try {
                        remoteMediaClient
                                .load(mediaInfo, new MediaLoadOptions.Builder()
                                        .setAutoplay(true)
                                        .build()).setResultCallback(remoteMediaClientResultCallbacks);
                        // The cast manager remembers the URL so bindData and loadVideo can tell
                        // whether the receiver already plays it.
                        sessionManager.setLastURL(topicItem.getUrl_live());
                        showCastLabel();
                        final String action = getResources().getString(R.string.chromecast_action_start);
                        final String value = topicItem.getNam_epg_th() + "," + topicItem.getDesc_epg_th();
                        mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action
                                , "CastStart", value, topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                                topicItem.getNam_epg_th(), topicItem.getCommunity(),0);
                    } catch (Exception e) {
                    }
                }
            }
        } else if (topicItem.isVideoTypeYoutube()){

            //cast youtube
            if (youtubeVideoList.size() == 0) {
                showAlertDialog(R.string.app_name, R.string.msg_can_not_cast_youtube_vdo);
                return;
            }
            youtubeVideoPlayerCurrentSeekValue = mPlayerCommonFragment.getCurrentPosition();
            ArrayList<TCChoiceItem> mList = new ArrayList<>();
            for (YoutubeItem item : youtubeVideoList) {
                // Each quality is offered as "<vq>p" mapped to its MP4 URL; the duration is taken
                // from the first list entry.
                mList.add(new TCChoiceItem(item.getVq() + "p", item.getUrl()));
            }
            final long duration = youtubeVideoList.get(0).getLen();
            TCListDialogFragment mDialog = new TCListDialogFragment();
            mDialog.newInstance(mList, new TCListDialogFragment.TCListDialogCallback() {
                @Override
                public void onDialogClose(DialogInterface dialog) {
                    // Closing the quality dialog ends the cast session.
                    CastContext mCastContext = CastContext.getSharedInstance(TopicPageActivity.this);
                    mCastContext.getSessionManager().endCurrentSession(true);
                }

                @Override
                public void onSelectItem(@NonNull TCChoiceItem item) {
                    Log.d(TAG, item.getVale());
                    // The chosen MP4 is loaded as a buffered stream that starts at the local
                    // player's current position.
                    MediaInfo mediaInfo = new MediaInfo.Builder(item.getVale())
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType("video/mp4")
                            .setMetadata(movieMetadata)
                            .setStreamDuration(duration)
                            .build();
                    RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                    if (remoteMediaClient != null) {
                        try {
                            remoteMediaClient
                                    .load(mediaInfo, new MediaLoadOptions.Builder()
                                            .setAutoplay(true)
                                            .setPlayPosition(mPlayerCommonFragment.getCurrentPosition())
                                            .build()).setResultCallback(remoteMediaClientResultCallbacks);
                            sessionManager.setLastURL(topicItem.getEpg_video_url());
                            showCastLabel();
                            final String action = getResources().getString(R.string.chromecast_action_start);
                            final String value = topicItem.getNam_epg_th() + "," + topicItem.getDesc_epg_th();
                            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action
                                    , "CastStart", value, topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                                    topicItem.getNam_epg_th(), topicItem.getCommunity(),0);
                        } catch (Exception e) {
                        }
                    }
                }
            }).show(getSupportFragmentManager(), TAG);
        }
        else {
            //cast catchup
            if (topicItem.getEpg_video_url().isEmpty()) {
                return;
            }
            String catchupURL = topicItem.getEpg_video_url();
            // The local player's duration is passed to the receiver as the
            // stream duration of the on-demand file.
            final long duration = mPlayerCommonFragment.getDuration();
            playCatchup(catchupURL, duration);
        }
    }

    /**
     * Appends the cast device's uuid unless one is already present, then loads the URL on the
     * receiver as buffered HLS starting at the local player's position; the episode URL, not the
     * extended one, is stored as the last cast URL.
     */
    public void playCatchup(String catchupURL, long duration) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, topicItem.getNam_epg_th());
        movieMetadata.putString(MediaMetadata.KEY_SERIES_TITLE, topicItem.getDesc_epg_th());
        movieMetadata.addImage(new WebImage(Uri.parse(topicItem.getEpg_image())));

        //append uuid
        String streamURL = catchupURL;
        if (!streamURL.contains("uuid")) {
            String uuid = castSession.getCastDevice().getDeviceId();
            if (streamURL.contains("?")){
                streamURL = streamURL.concat("&uuid=").concat(uuid).concat("&device=chromecast");
            } else {
                streamURL = streamURL.concat("?uuid=").concat(uuid).concat("&device=chromecast");
            }
        }
        Log.d(TAG, "streamURL: " + streamURL);

        MediaInfo mediaInfo = new MediaInfo.Builder(streamURL)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/vnd.apple.mpegurl")
                .setMetadata(movieMetadata)
                .setStreamDuration(duration)
                .build();
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            try {
                remoteMediaClient
                        .load(mediaInfo, new MediaLoadOptions.Builder()
                                .setAutoplay(true)
                                .setPlayPosition(mPlayerCommonFragment.getCurrentPosition())
                                .build()).setResultCallback(remoteMediaClientResultCallbacks);
                sessionManager.setLastURL(topicItem.getEpg_video_url());
                showCastLabel();
                final String action = getResources().getString(R.string.chromecast_action_start);
                final String value = topicItem.getNam_epg_th() + "," + topicItem.getDesc_epg_th();
                mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action
                        , "CastStart", value, topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                        topicItem.getNam_epg_th(), topicItem.getCommunity(),0);
            } catch (Exception e) {
            }
        }

    }
    public void stopCast() {
        if (!Globals.isChromeCastAvailable(this)) {
            return;
        }

        // Local playback restarts from currentVideoUrl with autostart before the cast session is
        // ended.
        Date epgStartDate = Globals.getDateFromString(topicItem.getEpg_start(), Globals.getDateFormat());
        boolean isLive = (topicItem.getLive_ep_flag() == 1);
        loadVideo(topicItem.getId_epg(),
                currentVideoUrl,
                true, isLive,
                Globals.getStringFormatFromDate(epgStartDate, "dd MMM yyyy"),
                topicItem.getNam_epg_th());
        aq.id(R.id.castingLabel).gone();
        CastContext mCastContext = CastContext.getSharedInstance(this);
        // Passing true ends the session and stops playback on the receiver.
        mCastContext.getSessionManager().endCurrentSession(true);

        //check and sync duration
        needSeekVdo = true;

        try {
            final String action = getResources().getString(R.string.chromecast_action_stop);
            final String value = topicItem.getNam_epg_th() + "," + topicItem.getDesc_epg_th();
            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_program), action
                    , "CastStop", value, topicItem.getNam_channel_th(), topicItem.getNam_epg_th(),
                    topicItem.getNam_epg_th(), topicItem.getCommunity(),0);
        } catch (Exception e) {}

        // Comments are reattached because casting had detached them in showCastLabel.
        setupEpisodeCommentAdapter();
    }



    public void initRemoteMediaClientResultCallbacks() {
        if (!Globals.isChromeCastAvailable(this)) {
            return;
        }

        // A failed load on the receiver ends the cast session; success is only logged.
        remoteMediaClientResultCallbacks = new ResultCallbacks<RemoteMediaClient.MediaChannelResult>() {
            @Override
            public void onSuccess(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                Log.d(TAG, "RemoteMediaClientResultCallbacks: onSuccess");
            }

            @Override
            public void onFailure(@NonNull Status status) {
                Log.d(TAG, "RemoteMediaClientResultCallbacks: onFailure");
                CastContext mCastContext = CastContext.getSharedInstance(TopicPageActivity.this);
                mCastContext.getSessionManager().endCurrentSession(true);
            }
        };
    }

    private void checkShowSuitablePlayerUI() {

        // YouTube playback keeps the UI set in loadVideo and skips these adjustments.
        if (bPlayingYoutube) {
            return;
        }

        if (mPlayerCommonFragment == null) {
            return;
        }
        mPlayerCommonFragment.setModeDefaultPlayerMode();
        mPlayerCommonFragment.setShowVideoTitle(false);
        mPlayerCommonFragment.setEnableMediaControls(true);
        setEnablePlayerCommentIcon(bPlayerFullScreen);
        // Live streams without timeshift are switched to the player's live-only mode.
        if ((topicItem.getLive_ep_flag() == 1) && (topicItem.getTimeshift() == 0)) {
            mPlayerCommonFragment.setUseLiveOnly();
        }

        // In fullscreen, while the comment panel or the channel list is open, the player drops to
        // minimal mode with its media controller off.
        if (bPlayerFullScreen && (isVisibleFullscreenCommentPanel() || isVisibleVerticalChannelPanel())) {
            mPlayerCommonFragment.setUseMinimalMode();
            mPlayerCommonFragment.setEnableMediaController(false);
        }
    }

    private void checkAutoHideOnscreenNavigationBar() {
        // The navigation bar is rehidden only when not casting, in fullscreen, on KitKat and later
        // devices with on-screen buttons.
        if (!isChromeCastCasting())  {
            if (bPlayerFullScreen && Utils.hasOnScreenButtons(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {


                            // Fullscreen is checked again after the 3-second delay because the
                            // user may have left it in the meantime.
                            if (!bPlayerFullScreen) {
                                return;
                            }
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (Utils.hasOnScreenButtons(TopicPageActivity.this))) {
                                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                            }


                            getWindow().getDecorView().setSystemUiVisibility(uiOptions);

                        }
                    }, 3 * 1000);

                }
            }
        }

    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Readiness hides the cover and lets phones
        // rotate again, unless the player is in fullscreen.
        if (playbackState == Player.STATE_READY)
        {
            // The indeterminate bar is shared with the related tab and is hidden only when that
            // tab is not loading.
            if (mRelatedEpisodeFragment!= null && !mRelatedEpisodeFragment.isLoadingData()) {
                hideWorkingBarIndeterminate();
            }
            aq.id(R.id.image_cover).gone();
            aq.id(mTopicViewHolder.imgPlay).gone();
            aq.id(R.id.video_frame).visible();
            bVideoLoaded = true;
            setEnablePlayerCommentIcon(mPlayerCommonFragment.isFullscreen());
            if (!mPlayerCommonFragment.isFullscreen()) {
                Utils.unlockDeviceOrientation(this);
            }
        }
        if (playbackState == Player.STATE_ENDED)
        {
            bVideoLoaded = false;
        }


        // The first playWhenReady false after a play sends the stop event once and clears
        // isPlaying.
        if (isPlaying) {
            if (!playWhenReady) {
                isPlaying = false;
                sendLogStop();
            }
        }


    }




    public void showCastBtn(boolean visible) {

        // A true argument shows the cast route item, and the remote item ends up hidden in either
        // connection state; a false argument hides both items.
        if (visible)  {
            boolean isVisible = true;

            if (mediaRouteMenuItem != null) {
                mediaRouteMenuItem.setVisible(isVisible);
            }
            if ((sessionManager != null) && (sessionManager.getConnectionState() == ChromeCastConnectionState.Connected)) {
                if (mediaRemoteMenuItem != null) {
                    mediaRemoteMenuItem.setVisible(!isVisible);
                }
            } else {
                if (mediaRemoteMenuItem != null) {
                    mediaRemoteMenuItem.setVisible(!isVisible);
                }
            }
        } else {
            boolean isVisible = false;
            if (mediaRouteMenuItem != null) {
                mediaRouteMenuItem.setVisible(isVisible);

            }
            if (mediaRemoteMenuItem != null) {
                mediaRemoteMenuItem.setVisible(isVisible);
            }
        }
    }

}
