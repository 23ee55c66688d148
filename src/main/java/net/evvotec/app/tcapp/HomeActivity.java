/*
 * Runs the app's main screen: a five-page tabbed ViewPager (feed, community, live, TV guide and
 * remote), a navigation drawer, a toolbar with search, and warning, progress and snackbar bars.
 * Drawer picks, tab taps and results from child activities all end in doSelectTab or the pager,
 * which records the current page in mCurrentSelectedTabIdx, while onPageSelected resumes the new
 * page and pauses the old one. The signed-in state is the Firebase UID kept in Globals, and an
 * empty UID makes several actions open a login prompt instead. Lifecycle steps come in pairs:
 * EventBus and the Google location client are set up in onStart and dropped in onStop, the
 * BroadLink device listener in onResume and onPause, and mAllowCommit blocks dialog commits
 * between onSaveInstanceState and onResume. Reminder requests from the TV guide go on to
 * CFSReminderManager, and EventBus reminder events update local reminder notifications.
 */
package net.evvotec.app.tcapp;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.notice.Notice;
import com.twitter.sdk.android.core.TwitterCore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.evvotec.app.jarvis.TVGuideMultiViewActivity;
import net.evvotec.app.jarvis.TVGuideMultiViewFragment;
import net.evvotec.app.jarvis.TVGuideSingleViewFragment;
import net.evvotec.app.jarvis.eventbus.AddReminderEvent;
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent;
import net.evvotec.app.jarvis.eventbus.GetReminderEvent;
import net.evvotec.app.jarvis.interfaces.EpgItemClickedListener;
import net.evvotec.app.jarvis.models.ChannelModel;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo;
import net.evvotec.app.jarvis.reminder.ReminderManager;
import net.evvotec.app.tcapp.Remote.RemoteMainFragment;
import net.evvotec.app.tcapp.Remote.TCRemote;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Announcement;
import net.evvotec.app.tcapp.WebAPIs.datamodel.TCReminderItem;
import net.evvotec.app.tcapp.adapter.CommunityAdapter;
import net.evvotec.app.tcapp.adapter.ContentTabPagerAdapter;
import net.evvotec.app.tcapp.broadlink.BLRemote;
import net.evvotec.app.tcapp.broadlink.util.BLLocalDeviceManager;
import net.evvotec.app.tcapp.cfsReminder.CFSReminderManager;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;
import net.evvotec.util.SearchViewController;
import net.evvotec.util.Utils;
import net.evvotec.widget.ConfirmExitDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

/**
 * The many interfaces let the fragments, dialogs, pager, tab layout, location client and both
 * reminder managers call back into this one activity, which passes each call on to a fragment, a
 * singleton or another screen.
 */
public class HomeActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        CommonAppInterface,
        OnFragmentInteractionListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        EpgItemClickedListener,
        TVGuideSingleViewFragment.TVGuideSingleViewListener,
        TVGuideMultiViewFragment.TVGuideMultiViewListener,
        CommunityAdapter.OnCommunityItemClickListener,
        ViewPager.OnPageChangeListener,
        TabLayout.OnTabSelectedListener,
        TCRemote.TCRemoteStatusListener,
        TCRemoteDialogFragment.OnConfirmTCRemoteDialogListener,
        AnnouncementDialogFragment.OnAnnouncementClickListener,
        ReminderManager.ReminderManagerListener,
        CFSReminderManager.CFSReminderCallback {
    private static final String TAG = "HomeActivity";
    /**
     * These two keys serve both as launch-intent extras and as saved-state keys, so onCreate reads
     * either source with the same names.
     */
    private static final String EXTRA_MENU_CURRENT_ACTION = "EXTRA_MENU_CURRENT_ACTION";
    private static final String EXTRA_MENU_CURRENT_INDEX = "EXTRA_MENU_CURRENT_INDEX";
    /**
     * Read only in onCreate; when true, onStart shows the connection-failed warning once after a
     * delay.
     */
    public static final String EXTRA_NOTIFY_NETWORK_FAILED = "EXTRA_NOTIFY_NETWORK_FAILED";
    public static final String EXTRA_SHOW_LOGIN_PAGE = "EXTRA_SHOW_LOGIN_PAGE";
    /**
     * Tab that onCreate switches to, and the starting value of mCurrentSelectedTabIdx.
     */
    public static final int DEFAULT_TAB_PAGE_INDEX = Globals.TAB_PAGE_INDEX_LIVE;
    /**
     * Request code passed to requestPermissions in onConnected and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 6636;
    private BLRemote mBLRemote;
    private AQuery aq;
    private GoogleApiClient googleApiClient;
    private TabLayout tabLayout;
    private Toast mToastConfirmExit;
    private ViewPager mTabViewPager;
    private ContentTabPagerAdapter mHomeTabPagerAdapter;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private FeedTopicFragment mFeedTopicFragment;
    private CommunityFragment mCommunityFragment;
    private LiveTabFragment mLiveTabFragment;
    private Geocoder geocoder;
    private TVGuideSingleViewFragment mEpgSingleViewFragment;
    private TVGuideMultiViewFragment mEpgMultiViewFragment;
    /**
     * Cleared after the delayed warning in onStart runs, so a later onStart of the same instance
     * does not show it again.
     */
    private boolean bShowNetworkFailed = false;
    /**
     * Starts true and is set false only when an announcement dialog is shown. Because
     * readAnnouncement runs on every onResume once the instruction has been seen, this limits each
     * activity instance to one announcement.
     */
    private boolean bMustShowAnnouncement = true;
    /**
     * False from onSaveInstanceState until the next onResume. The fragment manager does not allow
     * a commit after state is saved, so showAppAnnouncement checks this through
     * allowFragmentCommit before it shows a dialog.
     */
    private boolean mAllowCommit;
    /**
     * Index of the current pager page. doSelectTab and onPageSelected update it,
     * onSaveInstanceState saves it, and onPageSelected reads it as the page being left before it
     * overwrites it.
     */
    public int mCurrentSelectedTabIdx = DEFAULT_TAB_PAGE_INDEX;
    /**
     * Last drawer action accepted by onNavigationDrawerItemSelected. It is saved with the index
     * but stays unchanged when the remote action is refused.
     */
    private String mCurrentMenuAction = "home";
    /**
     * The snackbar from the latest showSnackbar call. Back dismisses it while it is visible, and
     * hideSnackbar dismisses it.
     */
    private Snackbar mSnackbar = null;

    private RemoteMainFragment mRemoteMainFragment;

    private TCAnalytic mTCAnalytic;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onKeyDown checks for null before it
     * tests whether the search view is expanded.
     */
    private SearchView mSearchView = null;
    private MenuItem mSearchMenuItem = null;

    private CFSReminderManager reminderManager;

    /**
     * Recomputed by onConnected and onRequestPermissionsResult; location updates start only while
     * it is true.
     */
    private boolean mLocationPermissionGranted = false;
    /**
     * Keeps LocationMonitoringService from being started twice by one instance, since onConnected
     * runs after each connect in onStart.
     */
    private boolean mAlreadyStartedService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance has no saved state yet, so dialog commits are allowed from the start.
        mAllowCommit = true;
        // Only large tablets keep free rotation; phones and smaller tablets are locked.
        if (!Utils.isTabletLarge(this)) Utils.lockDeviceOrientation(this);

        setContentView(R.layout.activity_home);
        // Assigned on each creation, before initViewPagerAdapter builds the TV guide fragments.
        net.evvotec.app.jarvis.Globals.URL_JARVIS_SERVER = "https://epg.example/";

        // The installation id is copied into Globals as the UUID before any fragment is created.
        Globals.setUUID(Utils.getAppInstallationId(this));
        geocoder = new Geocoder(this, Locale.getDefault());
        // Built here but not connected. onStart connects it, onStop disconnects it, and
        // onConnected is where location updates begin.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        mTCAnalytic = TCAnalytic.Companion.getInstant(this);

        //Initializing ViewPager
        mTabViewPager = findViewById(R.id.view_pager);

        //Initializing the ContentTabPagerAdapter
        initViewPagerAdapter();

        // Intent extras win: if the intent has any extras at all, the saved state is ignored even
        // when present. Missing keys fall back to "home" and index 0, and 0 is not
        // DEFAULT_TAB_PAGE_INDEX.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mCurrentMenuAction = args.getString(EXTRA_MENU_CURRENT_ACTION, "home");
            mCurrentSelectedTabIdx = args.getInt(EXTRA_MENU_CURRENT_INDEX, 0);
            bShowNetworkFailed = args.getBoolean(EXTRA_NOTIFY_NETWORK_FAILED, false);
        } else if (savedInstanceState != null) {
            mCurrentMenuAction = savedInstanceState.getString(EXTRA_MENU_CURRENT_ACTION, "home");
            mCurrentSelectedTabIdx = savedInstanceState.getInt(EXTRA_MENU_CURRENT_INDEX, 0);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Init views
        aq = new AQuery(this);
        // The app bar title uses the app's main regular font, which showTabTitle later fills with
        // each tab's name.
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR);
        // A tap on the warning bar fades it out and leaves it invisible until
        // warningConnectionFailed shows it again.
        aq.id(R.id.warning_bar).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible();
            }
        });

        // Set up the drawer.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The drawer fragment comes from the layout. setUp must run before doUpdateDrawerMenu and
        // before onResume, which calls into this fragment without a null check.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        doUpdateDrawerMenu();
        // doSelectTab also writes its position into mCurrentSelectedTabIdx, so after this call the
        // field holds DEFAULT_TAB_PAGE_INDEX whatever was read from the extras or the saved state
        // above.
        doSelectTab(DEFAULT_TAB_PAGE_INDEX);

        // Init UpdateChecker
        new UpdateChecker(this);
        // Update notices are shown as a system notification rather than a dialog.
        UpdateChecker.setNotice(Notice.NOTIFICATION);
        UpdateChecker.start();

        //Init BL Remote

        mBLRemote = BLRemote.Companion.getInstant(MyApplication.getAppContext());
        // A null default device means no BroadLink device is set up; either way the result is only
        // logged here.
        BLDNADevice defDevice = mBLRemote.getDefaultDevice();
        if (null != defDevice) {
            Log.i(TAG, "Use BroadLink as default IR device");
            Log.i(TAG, "  DID:    " + defDevice.getDid());
            Log.i(TAG, "  NAME:   " + defDevice.getName());
            Log.i(TAG, "  LAN IP: " + defDevice.getLanaddr());
        } else {
            Log.i(TAG, "Not use BroadLink device");
        }
        // This activity receives the ReminderManager requests, and the three request methods below
        // pass them on to the CFSReminderManager singleton kept in reminderManager.
        ReminderManager.Companion.getInstant().setReminderManagerListener(this);
        reminderManager = CFSReminderManager.Companion.getInstant();
        Log.d(TAG, "onCreate");
        // Re-Authen
        TCReAuthen.Companion.getInstant().reAuthenticate(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the @Subscribe handlers receive events only while
        // the activity is started.
        EventBus.getDefault().register(this);
        if (bShowNetworkFailed) {
            // The warning is shown 1000 ms after start, and the flag is cleared so it appears only
            // once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideWorkingBar();
                    warningConnectionFailed();
                    bShowNetworkFailed = false;
                }
            }, 1000);
        }
        // Connects on every start; onConnected follows and starts location updates if permission
        // is held.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        // Only for a signed-in user with a default BroadLink device: it touches the device manager
        // and warns with a toast when the network type is anything but "wifi".
        if (!Globals.getFirebaseUID().isEmpty()) {
            if (mBLRemote.hasDefaultDevice()) {
                mBLRemote.deviceManager();
                String networkType = Utils.getCurrentNetworkType(MyApplication.getAppContext());
                if (!networkType.equals("wifi")) {
                    Toast.makeText(this, R.string.msg_broadlink_should_use_wifi, Toast.LENGTH_LONG).show();
                }
            }
        }
        // The two topics are subscribed again on every start, whether or not a user is signed in.
        Globals.subscribeFcmTopics(new String[]{"global", "news"});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Commits are allowed again after any onSaveInstanceState that ran while the activity was
        // paused.
        mAllowCommit = true;
        mNavigationDrawerFragment.updateDrawerMenu();

        // Until the user has learned the drawer, closeDrawerMenu closes it automatically 2000 ms
        // later.
        if (!mNavigationDrawerFragment.isUserLearnedDrawer()) closeDrawerMenu();

        // The remote tab needs a signed-in user. After logout the user lands on home
        // instead.
        if (Globals.getFirebaseUID().isEmpty() && mCurrentSelectedTabIdx == Globals.TAB_PAGE_INDEX_REMOTE) {
            mCurrentSelectedTabIdx = Globals.TAB_PAGE_INDEX_HOME;
        }
        // Applies the current index to the pager again, which also refreshes the toolbar title and
        // the screen analytics.
        doSelectTab(mCurrentSelectedTabIdx);

        // When the current page is the live tab, its channel and community data are reloaded on
        // each resume.
        if (mHomeTabPagerAdapter.getItem(mCurrentSelectedTabIdx) instanceof LiveTabFragment) {
            LiveTabFragment liveTabFragment = (LiveTabFragment) mHomeTabPagerAdapter.getItem(mCurrentSelectedTabIdx);
            liveTabFragment.refreshChannelAndCommunity();
        }

        // Until the instruction has been shown, no announcement is read, so a first run sees only
        // the instruction dialog. The tag lookup stops a second instruction dialog from stacking
        // on a resume while the first is still open.
        if (!Globals.getAlreadyShowInstruction()) {
            Log.d(TAG, "will show Instruction");

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            Fragment prev = getSupportFragmentManager().findFragmentByTag("instruction_dialog");
            if (prev == null) {
                DialogFragment newFragment = InstructionDialogFragment.Companion.newInstance();
                newFragment.show(ft, "instruction_dialog");
            }
            ft.addToBackStack(null);
        } else {
            Log.d(TAG, "not show Instruction");
            readAnnouncement();
        }

        // BroadLink init
        if (mBLRemote.isSdkInitialized()) {
            // This runs only once the BroadLink SDK is initialized. With zero devices in the list,
            // the stored default device is passed back to setDefaultDevice before the listener is
            // attached.
            if (mBLRemote.countMyDevice() == 0) {
                mBLRemote.setDefaultDevice(mBLRemote.getDefaultDevice());
            }
            // deviceChange is moved onto the UI thread before onTCRemoteStatusChanged updates the
            // fragments' views. onPause removes this listener again.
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

        // Topics and the token are sent to FCM on each resume, so a login or logout made elsewhere
        // is picked up.
        updateTopicToFCM();
    }

    public void updateTopicToFCM() {
        String firebaseUid = "0";
        // A signed-out user is sent as the UID "0".
        if (!Globals.getFirebaseUID().isEmpty()) firebaseUid = Globals.getFirebaseUID();

        AppDataModel.Companion.getInstance().updateTopicAndTokenToFCM(firebaseUid);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the device listener so BroadLink changes do not reach a paused activity;
        // onResume sets it again.
        mBLRemote.deviceManager().setDeviceListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The music stream volume is restored before EventBus and the location client are
        // released.
        restoreMusicVolume();

        EventBus.getDefault().unregister(this);
        // Disconnects only when connected, since onConnected may never have run.
        if (null != googleApiClient && googleApiClient.isConnected()) googleApiClient.disconnect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super saves the fragments, which blocks showAppAnnouncement until
        // onResume sets the flag back.
        mAllowCommit = false;
        outState.putString(EXTRA_MENU_CURRENT_ACTION, mCurrentMenuAction);
        outState.putInt(EXTRA_MENU_CURRENT_INDEX, mCurrentSelectedTabIdx);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AQuery file cache is trimmed only when this is the task's root activity. The limits
        // are 20 * 1e6 = 20,000,000 and 5 * 1e6 = 5,000,000 bytes, computed as doubles and cast to
        // long.
        if (isTaskRoot()) {
            AQUtility.cleanCache(getCacheDir(), (long) (20 * 1e6), (long) (5 * 1e6));
        }
    }

    @Override
    public void onLowMemory() {
        // Drops both in-memory image caches, AQuery's bitmap cache and Glide's.
        BitmapAjaxCallback.clearCache();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_RUNNING_LOW and every higher level, such as RUNNING_CRITICAL, UI_HIDDEN and
        // the background levels, clear the caches; RUNNING_MODERATE does not.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            BitmapAjaxCallback.clearCache();
            Glide.get(this).clearMemory();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A finishing activity reports the key as unhandled without looking at it.
        if (isFinishing()) return false;
        // Check drawer menu
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes the drawer, then a visible snackbar, then an expanded search view,
            // and each of these uses up the key press.
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.closeDrawerMenu();
                return true;
            }

            if (null != mSnackbar && mSnackbar.isShown()) {
                mSnackbar.dismiss();
                return true;
            }

            // Check for SearchView active
            if (mSearchView != null && !mSearchView.isIconified()) {
                mSearchView.setIconified(true);
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Tablets and Android TV ask for confirmation in an exit dialog and use up the key.
            // Phones call finish() and fall through to the IR check and super.onKeyDown.
            if (Utils.isTabletSmall(this) || Utils.isTabletLarge(this) || Utils.isAndroidTV(this)) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                DialogFragment newFragment = new ConfirmExitDialog();
                newFragment.show(ft, "exit_dialog");
                return true;
            } else finish();
        }

        // Volume keys are also sent as IR volume commands unless the IR type is "Extarnal_IR",
        // "No_IR" or empty. For example, "Extarnal_IR" sends nothing, while any other non-empty
        // type sends VOL_UP or VOL_DOWN.
        TCRemote mTCRemote = TCRemote.Companion.getInstant(this);

        String strTransmitType = mTCRemote.getIRType();
        if (!strTransmitType.equals("Extarnal_IR") && !strTransmitType.equals("No_IR") && !strTransmitType.isEmpty()) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                mTCRemote.infraredTransmit(TCRemote.RemoteButtonId.VOL_DOWN.getId());
            }

            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                mTCRemote.infraredTransmit(TCRemote.RemoteButtonId.VOL_UP.getId());
            }
        }
        // Every key that is not used up above, including the forwarded volume keys, still goes to
        // the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Kept so that Back in onKeyDown can collapse an expanded search view.
        mSearchMenuItem = menu.findItem(R.id.action_search);
        if (mSearchMenuItem != null)
            mSearchView = (SearchView) mSearchMenuItem.getActionView();

        // Init search view controller
        new SearchViewController(this, menu, new SearchViewController.SearchViewCallback() {
            @Override
            public void doQuery(String query) {
                // The search field is collapsed before the query is handed to the search activity.
                menu.findItem(R.id.action_search).collapseActionView();
                Globals.startSearchActivity(HomeActivity.this, query);
            }
        }).onCreateOptionsMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item hides the connection warning bar before the default handling runs.
        hideWarning();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "REQ: " + requestCode + " , RESULT: " + resultCode);

        switch (requestCode) {
            case Globals.REQUEST_LOGIN:
                // Refresh EPG Single View Reminder
                if (mCurrentSelectedTabIdx == Globals.TAB_PAGE_INDEX_HOME) {
                    // After returning from login while on the home tab, the pager moves to the
                    // live tab, but only when the feed fragment exists. The EPG reminder list is
                    // then reloaded with whatever UID login left behind.
                    if (null != mFeedTopicFragment) doSelectTab(Globals.TAB_PAGE_INDEX_LIVE);
                }
                if (null != getEpgSingleViewFragment())
                    getEpgSingleViewFragment().reloadReminderList(Globals.getFirebaseUID());
                break;
            case Globals.REQUEST_TVGUIDE:
                if (resultCode == TVGuideMultiViewActivity.RESULT_CODE_SELECT_CHANNEL && data != null) {
                    //Go back to epg single view mode
                    if (null != getEpgSingleViewFragment()) {
                        // The channel and day sent back by the
                        // multi-channel screen are reapplied to the single view.
                        doSelectTab(Globals.TAB_PAGE_INDEX_EPG);

                        // A result without these extras gives channel 0 and a null day.
                        int channelId = data.getIntExtra("back_channelid", 0);
                        String dayOfMonth = data.getStringExtra("back_dayofmonth");

                        getEpgSingleViewFragment().selectChannelAndDayOfMonth(channelId, dayOfMonth);
                    }

                }
                break;
            case Globals.REQUEST_REMINDER:
                // Only RESULT_UPDATE_REMINDER triggers a reload; other results from the reminder
                // screen leave the list as it is.
                if (resultCode == Globals.RESULT_UPDATE_REMINDER) {
                    //Reminder changed
                    if (null != getEpgSingleViewFragment()) getEpgSingleViewFragment().reloadReminderList(Globals.getFirebaseUID());
                }
                break;
            case Globals.REQUEST_YOUR_COMMUNITY:
                if (resultCode == Globals.RESULT_SHOW_COMMUNITY_LIST) {
                    // The community screen can ask for the community tab by returning
                    // RESULT_SHOW_COMMUNITY_LIST.
                    doSelectTab(Globals.TAB_PAGE_INDEX_COMMUNITY);
                }
                break;
        }

        // RESULT_CLOSE_ALL from any child activity closes this screen too, whatever the request code.
        if (resultCode == Globals.RESULT_CLOSE_ALL) finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    void closeDrawerMenu() {
        // Close the navigation menu after a delay.
        final Handler handler = new Handler();
        // The runnable is posted with a 2000 ms delay and closes the drawer only if the drawer
        // fragment is still set when it runs.
        final Runnable runCloseDrawerMenu = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "closeDrawerMenu " + String.valueOf(mNavigationDrawerFragment.isDrawerOpen()));
                if (mNavigationDrawerFragment != null) {
                    mNavigationDrawerFragment.closeDrawerMenu();
                }
            }
        };

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(runCloseDrawerMenu, 2000);
            }
        });
    }

    /**
     * True except between onSaveInstanceState and the next onResume; callers skip showing dialogs
     * while it is false.
     */
    public boolean allowFragmentCommit() {
        return mAllowCommit;
    }

    @Override
    public void onNavigationDrawerItemSelected(String action) {
        Log.d(TAG, "onNavigationDrawerItemSelected: selected action = " + action);

        // Prevent user go to Remote control page if this user not logged in.
        if (Globals.getFirebaseUID().isEmpty() && action.equals("remote")) {
            // A signed-out user who picks remote gets the current tab selected again after 500 ms,
            // together with the login prompt, and mCurrentMenuAction is left as it was.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doSelectTab(mCurrentSelectedTabIdx);
                }
            }, 500);
            showConfirmLogin();
            return;
        }

        // The action is recorded before dispatch, including actions that open another activity or
        // match no branch.
        mCurrentMenuAction = action;
        if (action.equals("home")) {
            doSelectTab(Globals.TAB_PAGE_INDEX_HOME);
        } else if (action.equals("community")) {
            doSelectTab(Globals.TAB_PAGE_INDEX_COMMUNITY);
        } else if (action.equals("live")) {
            doSelectTab(Globals.TAB_PAGE_INDEX_LIVE);
        } else if (action.equals("epg")) {
            doSelectTab(Globals.TAB_PAGE_INDEX_EPG);
        } else if (action.equals("remote")) {
            doSelectTab(Globals.TAB_PAGE_INDEX_REMOTE);
        } else if (action.equals("reminder")) {
            // Reminders and your-community need a signed-in user; otherwise the current tab is
            // selected again after 500 ms and the login prompt is shown.
            if (Globals.getFirebaseUID().isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSelectTab(mCurrentSelectedTabIdx);
                    }
                }, 500);
                showConfirmLogin();

            } else Globals.startReminderActivity(this);
        } else if (action.equals("your_community")) {
            if (Globals.getFirebaseUID().isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doSelectTab(mCurrentSelectedTabIdx);
                    }
                }, 500);
                showConfirmLogin();
            } else Globals.startYourCommunityActivity(this);
        } else if (action.equals("broadlink")) {
            // BroadLink setup needs a signed-in user and then a "wifi" network type; on any other
            // network the Wi-Fi dialog offers the system settings instead.
            if (Globals.getFirebaseUID().isEmpty()) {
                showConfirmLogin();
            } else {
                String networkType = Utils.getCurrentNetworkType(MyApplication.getAppContext());
                if( networkType.equals("wifi")) {
                    Globals.startBroadLinkSetupActivity(this);
                } else {
                    showConfirmNeedWiFi();
                }
            }
        } else if (Globals.ENABLE_FEATURE_REWARD && action.equals("reward")) {
            // Reachable only while the reward feature flag is true; with it false, no branch
            // matches "reward" and nothing happens.
            if (Globals.getFirebaseUID().isEmpty()) showConfirmLogin();
            else Globals.startRewardActivity(this);
        } else if (action.equals("logout") || action.equals("login")) {
            // Login and logout share one branch, and the current UID decides which one runs, so
            // "logout" picked while signed out opens the login screen.
            if (Globals.getFirebaseUID().isEmpty()) gotoLogin();
            else doLogout();
        } else if (action.equals("profile")) {
            if (!Globals.getFirebaseUID().isEmpty()) gotoProfile();
            else gotoLogin();
        } else if (action.equals("terms")) {
            // Terms open in the in-app web view with the terms URL from resources.
            Globals.startWebViewActivity(this, getString(R.string.title_menu_terms), getString(R.string.TERMS_URL), true, false);
        }
    }

    private void initViewPagerAdapter() {
        String memberUid = Globals.getFirebaseUID();

        //Creating fragments
        mFeedTopicFragment = FeedTopicFragment.newInstance(0, FeedTopicFragment.SOURCE.HOME);
        // Every tab fragment is created on each onCreate, including the TV guide mode that is not
        // added to the pager.
        mCommunityFragment = CommunityFragment.newInstance(false, "");
        mLiveTabFragment = LiveTabFragment.newInstance();
        mEpgSingleViewFragment = TVGuideSingleViewFragment.newInstance(true, memberUid, 0);
        mEpgMultiViewFragment = TVGuideMultiViewFragment.newInstance();
        mRemoteMainFragment = RemoteMainFragment.Companion.newInstance();

        // Both TV guide fragments get this activity as their listener even though only one is
        // placed in the pager, and TVGuideMultiViewActivity's listener is static.
        mEpgSingleViewFragment.setOnEpgItemClickedListener(this);
        mEpgSingleViewFragment.setTVGuideListener(this);
        mEpgMultiViewFragment.setOnEpgItemClickedListener(this);
        mEpgMultiViewFragment.setTVGuideListener(this);
        TVGuideMultiViewActivity.setOnEpgItemClickedListener(this);

        //For Reminder
        mEpgSingleViewFragment.setMemberUid(Globals.getFirebaseUID());
        // Both TV guide fragments take the UID read at creation time, and onActivityResult reloads
        // the single view's reminders after login.
        mEpgMultiViewFragment.setMemberUid(Globals.getFirebaseUID());

        // The order of addFragment calls fixes each page's index. The icon switch below,
        // showTabTitle and doSelectTab map those indices through the Globals.TAB_PAGE_INDEX_*
        // constants.
        mHomeTabPagerAdapter = new ContentTabPagerAdapter(getSupportFragmentManager(), false);
        mHomeTabPagerAdapter.addFragment(mFeedTopicFragment, "home");
        mHomeTabPagerAdapter.addFragment(mCommunityFragment, "community");
        mHomeTabPagerAdapter.addFragment(mLiveTabFragment, "live");

        // Large tablets show the multi-channel TV guide in the tvguide slot; every other device
        // shows the single-channel view.
        if (Utils.isTabletLarge(this))
            mHomeTabPagerAdapter.addFragment(mEpgMultiViewFragment, "tvguide");
        else
            mHomeTabPagerAdapter.addFragment(mEpgSingleViewFragment, "tvguide");

        mHomeTabPagerAdapter.addFragment(mRemoteMainFragment, "remote");

        mTabViewPager.setAdapter(mHomeTabPagerAdapter);
        // With five pages, a limit of 5 keeps every page in memory once it has been created, so
        // changing tabs does not rebuild pages.
        mTabViewPager.setOffscreenPageLimit(5);

        mTabViewPager.addOnPageChangeListener(this);

        //Initializing Tablayout
        tabLayout = findViewById(R.id.tab_layout);
        // setupWithViewPager makes one tab per adapter page, and the loop then gives each tab its
        // icon by index.
        tabLayout.setupWithViewPager(mTabViewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Stays -1 for any index that matches none of the tab constants.
            int iconResId = -1;

            switch (i) {
                case Globals.TAB_PAGE_INDEX_HOME:
                    iconResId = R.drawable.icon_tab_home;
                    break;
                case Globals.TAB_PAGE_INDEX_COMMUNITY:
                    iconResId = R.drawable.icon_tab_community;
                    break;
                case Globals.TAB_PAGE_INDEX_LIVE:
                    iconResId = R.drawable.icon_tab_live;
                    break;
                case Globals.TAB_PAGE_INDEX_EPG:
                    iconResId = R.drawable.icon_tab_epg;
                    break;
                case Globals.TAB_PAGE_INDEX_REMOTE:
                    iconResId = R.drawable.icon_tab_remote;
                    break;
            }

            tabLayout.getTabAt(i).setIcon(iconResId);
        }

        tabLayout.addOnTabSelectedListener(this);
        // The indicator line is hidden; changeColorOnTabSelected shows the selection by tinting
        // the icons instead.
        tabLayout.setSelectedTabIndicatorHeight(0);
    }

    private void changeColorOnTabSelected(TabLayout.Tab selectedTab) {
        // Drawable.setTint needs API 21, so older devices get no tint change and only the pager
        // move and screen report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).getIcon().setTint(ContextCompat.getColor(this, R.color.black));
            }

            selectedTab.getIcon().setTint(ContextCompat.getColor(this, android.R.color.holo_green_light));
        }

        int selectedIndex = selectedTab.getPosition();
        // Moves the pager without animation and reports the screen for the tapped index.
        mTabViewPager.setCurrentItem(selectedIndex, false);
        Globals.doSendScreen(this, selectedIndex);

    }

    void removeFcmToken(String fcmDeviceToken) {
        // An empty token means there is nothing to remove from the server.
        if (fcmDeviceToken.isEmpty()) return;

        AppDataModel.Companion.getInstance().removeFcmToken(fcmDeviceToken);
    }

    void clearUserData() {
        // The stored identity is cleared first, then the Firebase, Facebook, Twitter and Google
        // sessions are ended.
        Globals.setFirebaseUID("");
        Globals.setUserDSPName("");
        Globals.setUserProfileImg("");
        Globals.setSignInProviderID("");
        Globals.setEmail("");
        Globals.setPassword("");
        Globals.setGoogleIdToken("");
        Globals.setTwtAuthToken("");
        Globals.setTwtAuthTokenSecret("");

        MyFirebaseDBUtil.INSTANCE.signOut();

        LoginManager.getInstance().logOut();

        TwitterCore.getInstance().getSessionManager().clearActiveSession();

        // Log out from Google
        Globals.googleLogout(this);

        // Local reminder notifications and the cached remote name lists belong to the old user, so
        // they are cleared too. raiseActChange then tells the act data model that this data has
        // changed.
        ReminderUtils.removeAllLocalReminderNotify(this);
        TCRemote mTCRemote = TCRemote.Companion.getInstant(this);
        mTCRemote.getDishTypeNameList().clear();
        mTCRemote.getStbNameList().clear();
        ActDataModel.Companion.getInstance().raiseActChange();
    }

    /**
     * Order matters here: the FCM token is removed while the user data is still set, then the data
     * and FCM topics are cleared, and only then does the login screen open.
     */
    private void doLogout() {
        // 1. Remove FCM token
        removeFcmToken(MyFirebaseInstanceIDService.getFcmDeviceToken());

        // 2. Clear all user data
        clearUserData();
        AppDataModel.Companion.getInstance().clearTopicToFCM();
        // 3. Goto Login screen
        gotoLogin();
    }

    private void gotoLogin() {
        Log.d(TAG, "gotoLogin");
        Globals.startLoginActivity(this);
        // startLoginActivity returns at once, so this check sees the UID from before login. After
        // doLogout it is empty and no reminders are fetched.
        if (!Globals.getFirebaseUID().isEmpty()) {
            ReminderUtils.getReminderWithManager(MyApplication.getAppContext());
        }
    }

    private void gotoProfile() {
        Globals.startAboutActivity(this);
    }

    @Subscribe
    public void onAddReminder(AddReminderEvent event) {
        // Failed add events are ignored. A successful one updates the program's local reminder
        // through ReminderUtils with code 0; onDeleteReminder differs only in passing code 1.
        if (!event.isSuccess()) return;

        EpisodeHolder epgHolder = new EpisodeHolder();
        epgHolder.idPg = (int) event.getProgramId();
        epgHolder.idCh = event.getChannelId();
        epgHolder.pgName = event.getProgramName();

        ReminderUtils.updateReminderOfProgram(
                this,
                0,
                null,
                epgHolder);
    }

    @Subscribe
    public void onDeleteReminder(DeleteReminderEvent event) {
        if (!event.isSuccess()) return;

        EpisodeHolder epgHolder = new EpisodeHolder();
        epgHolder.idPg = (int) event.getProgramId();
        epgHolder.idCh = event.getChannelId();
        epgHolder.pgName = event.getProgramName();

        ReminderUtils.updateReminderOfProgram(
                this,
                1,
                null,
                epgHolder);
    }

    @Subscribe
    public void onGetReminder(GetReminderEvent event) {
        // A failed reminder fetch is only logged; success needs no action here.
        if (!event.isSuccess()) Log.w(TAG, "Failed to get reminder list");
    }

    public TVGuideSingleViewFragment getEpgSingleViewFragment() {
        return this.mEpgSingleViewFragment;
    }

    private void restoreMusicVolume() {
        AudioManager mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        TCRemote mTCRemote = TCRemote.Companion.getInstant(this);
        // Only external IR mode changes the volume. For example, with a maximum of 15,
        // originVolume is 7: a saved current volume of 5 is set back to 5, while -1 or 10 sets it
        // to 7.
        if (TCRemote.Companion.getInstant(this).getIRType().equals("Extarnal_IR")) {
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int originVolume = max / 2;
            int currentVolume = mTCRemote.getCurrentStreamMusic();
            if (currentVolume != -1 && currentVolume <= originVolume) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originVolume, 0);
            }
        }
        // Audio focus is given up in every IR mode.
        mAudioManager.abandonAudioFocus(null);
    }

    @Override
    public void onEpgItemClicked(String strType, String strEpisodeId, EpgModel epg,
                                 Boolean isSingleView, int position) {
        try {
            // The EPG entry is wrapped as a FeedItem so the topic page can open it like a feed
            // post.
            FeedItem ep = new FeedItem(epg);

            TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(this);
            // Screen, action and label depend on the view mode, and the label uses the same string
            // as the action.
            String strScreenName = isSingleView ? getResources().getString(R.string.screen_tvguide) : getResources().getString(R.string.screen_tvguide_multiview);
            String strAction = isSingleView ? getResources().getString(R.string.show_program_by_tvguide_singleview_list) : getResources().getString(R.string.show_program_by_tvguide_multiview_list);
            String strLabel = isSingleView ? getResources().getString(R.string.show_program_by_tvguide_singleview_list) : getResources().getString(R.string.show_program_by_tvguide_multiview_list);
            Date date = Utils.parseStdDateTime(ep.getEpg_start());
            // "EE,yyyy-MM-dd" gives the day-name abbreviation in the default locale, a comma, then
            // year-month-day.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EE,yyyy-MM-dd", Locale.getDefault());
            String selectedDate = simpleDateFormat.format(date);
            // The list position is sent one-based, so the first item is 1. The EPG name is passed
            // twice, as the fifth and sixth values.
            tcAnalytic.sendEvents(strScreenName,
                    strAction,
                    strLabel,
                    selectedDate,
                    ep.getNam_channel_th(),
                    ep.getNam_epg_th(),
                    ep.getNam_epg_th(),
                    ep.getCommunity(),
                    position + 1);
            Intent intent = new Intent(this, TopicPageActivity.class);
            intent.putExtra("EXTRA_TOPIC_TITLE", ep.getNam_epg_th());
            intent.putExtra("EXTRA_TOPIC_POST_ID", 0);
            // The topic page gets the FeedItem as Gson JSON with post id 0 and the keyboard
            // closed.
            intent.putExtra("EXTRA_TOPIC_OBJECT", new Gson().toJson(ep, FeedItem.class));
            intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false);
            intent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());
            startActivity(intent);
        } catch (Exception e) {
            // Any exception from building the analytics event or the intent is logged, and the
            // topic page is not opened.
            Utils.logError(TAG, e);
        }
    }

    @Override
    public void onGotoMultiChannelView() {
        Intent intent = new Intent(this, TVGuideMultiViewActivity.class);
        // This extra's value is the same string as its key.
        intent.putExtra(TVGuideMultiViewActivity.EXTRA_TYPE_SWAP_VIEW, TVGuideMultiViewActivity.EXTRA_TYPE_SWAP_VIEW);
        // The current channel and day go with the intent so the multi-channel screen can start
        // where the single view is.
        if (null != mEpgSingleViewFragment) {
            intent.putExtra("EXTRA_CHANNEL_ID", mEpgSingleViewFragment.getChannelId());
            intent.putExtra("EXTRA_DAY_OF_MONTH", mEpgSingleViewFragment.getDayOfMonth());
        }
        // The result comes back as REQUEST_TVGUIDE with RESULT_CODE_SELECT_CHANNEL (see onActivityResult).
        this.startActivityForResult(intent, Globals.REQUEST_TVGUIDE);
    }

    @Override
    public void onRequireMember() {
        // TV guide actions that need a member bring up the same login prompt as the drawer.
        showConfirmLogin();
    }

    @Override
    public void onSelectedChannel(ChannelModel channel) {
        String strAction = getResources().getString(R.string.tvguide_singleView_action_select_channel);

        // The channel name is sent twice, as both the fourth and fifth values.
        mTCAnalytic.sendEvents(getResources().getString(R.string.screen_tvguide),
                strAction,
                "ChannelSelected",
                channel.getName(),
                channel.getName(),
                "",
                "",
                "",
                0);
    }

    @Override
    public void onSelectedDate(DateSelectorModel date) {
        String strAction = getResources().getString(R.string.tvguide_singleView_action_select_date);

        // The date label is built as dayOfWeekName, a comma, then simpleDate.
        mTCAnalytic.sendEvents(getResources().getString(R.string.screen_tvguide),
                strAction,
                "DateSelected",
                (date.dayOfWeekName + "," + date.simpleDate),
                "",
                "",
                "",
                "",
                0);
    }

    void readAnnouncement() {
        // Read once each time this method is called; nothing stays subscribed to this path.
        DatabaseReference mDatabase = MyFirebaseDBUtil.INSTANCE.getDatabase()
                .getReference("announcement/data");

        mDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "readAnnouncement " + String.valueOf(dataSnapshot.getChildrenCount()));

                // The first child that deserializes is shown and the loop stops there; children
                // that throw are skipped without logging.
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    try {
                        Announcement announcementModel = item.getValue(Announcement.class);

                        showAppAnnouncement(announcementModel);
                        break;
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void showAppAnnouncement(Announcement announcement) {
        // Returns early while commits are blocked, leaving bMustShowAnnouncement true so the next
        // onResume can try again.
        if (!allowFragmentCommit()) return;

        if (bMustShowAnnouncement && (null != announcement)) {
            String url_image = announcement.getUrl_image();
            // The image URL must start with "http", which also covers "https". A rejected URL also
            // leaves the flag true, so a later resume reads and checks the announcement again.
            if (url_image == null || !url_image.startsWith("http")) {
                Log.v(TAG, "Invalid Announcement URL");
                return;
            }

            if (!Globals.isValidAnnouncement(url_image, announcement.getUrl_link())) return;

            // Cleared before the dialog is shown, so later resumes of this instance skip
            // announcements.
            bMustShowAnnouncement = false;

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            String dialogTag = "announcement_dialog";

            // A dialog with the same tag is removed in the same transaction, so only one
            // announcement shows.
            Fragment prev = getSupportFragmentManager().findFragmentByTag(dialogTag);
            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);

            DialogFragment dialog = AnnouncementDialogFragment.newInstance(announcement);
            dialog.show(ft, dialogTag);
        }
    }

    @Override
    public void onAnnouncementClicked(String url) {
        try {
            // launch web browser
            Uri uri = Uri.parse(url);
            // Any exception is logged, including ActivityNotFoundException when no app can view
            // the link.
            if (uri != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        } catch (Exception e) {
            Log.e(TAG, "onAnnouncementClicked " + e.getMessage());
        }
    }

    public void showWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).visible();
        // The indeterminate bar is tinted orange with SRC_IN, but only when the view is a
        // ProgressBar.
        if (null != aq.id(R.id.progressbar_indeterminate).getProgressBar()) {
            aq.id(R.id.progressbar_indeterminate).getProgressBar().getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.color_orange),
                    PorterDuff.Mode.SRC_IN);
        }
    }

    public void hideWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).gone();
    }

    @Override
    public void warningNoConnection() {
        Toast.makeText(this, R.string.title_device_offline, Toast.LENGTH_LONG).show();
    }

    @Override
    public void warningConnectionFailed() {
        // An offline device or a finishing activity gets the short offline toast instead of the
        // warning bar.
        if (!(Utils.isNetworkOnline(this)) || isFinishing()) {
            warningNoConnection();
        } else {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed);
            aq.id(R.id.warning_bar).visible();
        }
    }

    @Override
    public void hideWarning() {
        aq.id(R.id.warning_bar).invisible();
    }

    @Override
    public void showWorkingBar() {
        // Shows both progress indicators; hideWorkingBar removes both.
        showWorkingBarIndeterminate();
        aq.id(R.id.progressbar_loading).visible();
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
    public void showAlertDialog(int title, int message) {
        Utils.showAlertDialog(this, title, message);
    }
    @Override
    public void showAlertDialog(int title, String message) {
        Utils.showAlertDialog(this, title, message);
    }

    public void showConfirmLogin() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoLogin();
            }
        };

        Utils.showConfirmDialog(this,
                R.drawable.icon_menu_profile2,
                R.string.dialog_title_login,
                getString(R.string.msg_please_login),
                onClickListener);
    }

    public void showConfirmNeedWiFi() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE ) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)) ;
                }
            }
        };

        Utils.showConfirmDialog(this,
                R.drawable.icon_menu_broadlink,
                R.string.dialog_title_need_wifi,
                getString(R.string.msg_broadlink_need_wifi),
                onClickListener);
    }

    @Override
    public void showSnackbar(int message, int actionText) {
        // A long duration and no click listener are passed on to Utils.getSnackbar, which builds the
        // snackbar.
        showSnackbar(message, actionText, Snackbar.LENGTH_LONG, null);
    }

    @Override
    public void showSnackbar(int message, int actionText, int duration,
                             View.OnClickListener onClickListener) {
        // Replaces the stored snackbar without dismissing the one shown before.
        mSnackbar = Utils.getSnackbar(this, message, actionText, duration, onClickListener);
        mSnackbar.show();
    }

    @Override
    public void hideSnackbar() {
        if (mSnackbar != null)
            mSnackbar.dismiss();
    }

    public int getCurrentSelectedTab() {
        return mCurrentSelectedTabIdx;
    }

    private void showTabTitle(int position) {
        if (getSupportActionBar() == null) return;

        // title_home stays the title when the position matches no tab constant.
        int titleId = R.string.title_home;
        switch (position) {
            case Globals.TAB_PAGE_INDEX_HOME:
                titleId = R.string.title_menu_home;
                break;
            case Globals.TAB_PAGE_INDEX_COMMUNITY:
                titleId = R.string.title_menu_community;
                break;
            case Globals.TAB_PAGE_INDEX_EPG:
                titleId = R.string.title_menu_epg;
                // Opening the EPG tab also reports the TV guide screen for the mode that this
                // device uses.
                if (Utils.isTabletLarge(this))
                    mTCAnalytic.sendScreens(getString(R.string.screen_tvguide_multiview));
                else
                    mTCAnalytic.sendScreens(getString(R.string.screen_tvguide));
                break;
            case Globals.TAB_PAGE_INDEX_REMOTE:
                titleId = R.string.title_menu_remote;
                break;
            case Globals.TAB_PAGE_INDEX_LIVE:
                titleId = R.string.title_menu_live;
                break;
        }

        // Hide logo and show title
        ImageView logo = findViewById(R.id.image_app_bar_logo);
        TextView title = findViewById(R.id.text_app_bar_title);
        // The logo is hidden and the title shown each time, so once a tab is selected the app bar
        // shows text instead of the logo.
        if (logo != null) logo.setVisibility(View.GONE);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleId);
        }
    }

    public void doSelectTab(int position) {
        // Show tab title of current tab
        showTabTitle(position);
        //Switch the tabs
        mTabViewPager.setCurrentItem(position, false);
        // The index is stored after setCurrentItem on purpose. When the page changes, the pager
        // calls onPageSelected during setCurrentItem, which still reads the old index as the page
        // to pause and then stores the new one itself.
        if (mCurrentSelectedTabIdx != position) {
            mCurrentSelectedTabIdx = position;
        }
        // The screen is reported on every call, even when the tab does not change.
        Globals.doSendScreen(this, position);
    }

    public void doUpdateDrawerMenu() {
        // Safe to call before the drawer fragment is set up.
        if (null != mNavigationDrawerFragment) mNavigationDrawerFragment.updateDrawerMenu();
    }

    public void doSyncDrawerMenuItems() {
        // Synchronize menu highlight item
        if (mNavigationDrawerFragment != null) {
            // Rebuilding the drawer adapter refreshes which menu item is highlighted.
            mNavigationDrawerFragment.genDrawerListViewMenuAdapter();
        }
    }

    @Override
    public void onCommunityItemClick(View item, int idx) {
        // The view's plain tag must hold the program type id as an Integer. A CommunityItem tag is
        // optional; without one, the page gets the default community title and a member count of
        // 0.
        int programTypeId = (Integer) item.getTag();
        String community_name = getString(R.string.title_activity_community);
        int member_count = 0;

        CommunityItem community = (CommunityItem) item.getTag(R.string.tag_id_community_item);

        if (null != community) {
            community_name = community.community_name;
            member_count = community.member_count;
        }

        // go to Community page
        Intent intent = new Intent(this, CommunityPageActivity.class);
        intent.putExtra("EXTRA_PROGRAM_TYPE_ID", programTypeId);
        intent.putExtra("CommunityItem", community);
        intent.putExtra("EXTRA_COMMUNITY_NAME", community_name);
        intent.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", member_count);
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Stop ads video playback while the pages are being swiped.
        if (positionOffset > 0.2f) {
            // Ads stop once a swipe passes 0.2 of the page offset; a drag to 0.15 leaves playback
            // running.
            Globals.stopCurrentAdsVideo();
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // The new page gets onResumeFragment and the page being left gets onPauseFragment, for
            // pages that implement FragmentLifecycle.
            Fragment curFragment = mHomeTabPagerAdapter.getItem(position);
            Fragment lastFragment = mHomeTabPagerAdapter.getItem(mCurrentSelectedTabIdx);
            if (curFragment instanceof FragmentLifecycle) {
                ((FragmentLifecycle) curFragment).onResumeFragment();
            }
            if (lastFragment instanceof FragmentLifecycle) {
                ((FragmentLifecycle) lastFragment).onPauseFragment();
            }
            // The single TV guide loads its data only on first selection, or again if fetching
            // channels did not succeed.
            if (curFragment instanceof TVGuideSingleViewFragment) {
                boolean isEPGReady = ((TVGuideSingleViewFragment) curFragment).isSuccessGetChannel();
                if (!isEPGReady)
                    ((TVGuideSingleViewFragment) curFragment).getInitialData();
            }
            // Set only if the hooks above did not throw; an exception is logged and leaves the old
            // index in place.
            mCurrentSelectedTabIdx = position;
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTabTitle(tab.getPosition());
        // A tap reaches this listener before the pager switches; onPageSelected then updates
        // mCurrentSelectedTabIdx, which onResume restores.
        changeColorOnTabSelected(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Leaving any tab stops the current ads video.
        Globals.stopCurrentAdsVideo();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting a tab lets a TabFragment respond, if the page implements it.
        Fragment fragment = mHomeTabPagerAdapter.getItem(tab.getPosition());
        if (fragment instanceof TabFragment) {
            ((TabFragment) fragment).onReSelected();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without permission, the request is sent and updates do not start.
        // onRequestPermissionsResult only sets the flag, so updates begin at the next connect in
        // onStart.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
        if (mLocationPermissionGranted) {
            LocationRequest locationRequest = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(60 * 60 * 1000); // updates each 1 hour
            // Updates come to onLocationChanged on this activity until disconnect in onStop.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            // The monitoring service also needs Google Play services to be available.
            if (!mAlreadyStartedService && Globals.isGooglePlayServicesAvailable(this)) {
                startService(new Intent(this, LocationMonitoringService.class));
                mAlreadyStartedService = true;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are kept in Globals as decimal strings built by concatenation.
        Double lat = location.getLatitude();
        Double lng = location.getLongitude();

        // Save location to memory cache
        Globals.setLocation(lat + "", lng + "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Reset first, so any other request code or an empty result leaves permission marked as
        // not granted; only the first result is checked, since one permission is requested.
        mLocationPermissionGranted = false;
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
            }

        }
    }

    @Override
    public void onSelectChoice(String choice) {
        // The headset-jack choice from the remote dialog is handed to the TCRemote singleton.
        TCRemote.Companion.getInstant(this).onHeadsetJackSelectChoice(choice);
    }

    /**
     * Called when the Remote Control widget were changed
     */
    @Override
    public void onTCRemoteStatusChanged() {
        // Only the feed, live and remote fragments are told about remote status changes.
        if (null != mFeedTopicFragment) mFeedTopicFragment.onTCRemoteStatusChanged();
        if (null != mLiveTabFragment) mLiveTabFragment.onTCRemoteStatusChanged();
        if (null != mRemoteMainFragment) mRemoteMainFragment.onTCRemoteStatusChanged();
    }

    @Override
    public void onMultiViewSelectChannel(int id, String name) {

    }

    @Override
    public void onMultiViewSelectedDate(DateSelectorModel date) {
        // Reported only on large tablets, the devices that place the multi view in the pager.
        if (Utils.isTabletLarge(this)) {
            String strAction = getResources().getString(R.string.tvguide_multiView_action_select_date);

            mTCAnalytic.sendEvents(getResources().getString(R.string.screen_tvguide_multiview),
                    strAction,
                    "DateSelected",
                    (date.dayOfWeekName + "," + date.simpleDate),
                    "",
                    "",
                    "",
                    "",
                    0);
        }
    }

    @Override
    public void onReminderRequest(@NotNull GetReminderResponseTo tc) {
        // get reminder on cfs server and update current channel viewing
        reminderManager.getReminder(tc, this);
    }

    @Override
    public void onAddReminderRequest(int channelId, int programId,
                                     @NotNull EpgModel programUpdate, String optional) {
        // add reminder on cfs server
        TCReminderItem tcReminderItem = CFSReminderManager.Companion.getInstant().epgModelToTCReminderItem(programUpdate);

        // The EPG program is turned into a TCReminderItem and sent to the CFS server. This
        // activity is the callback, and the optional value is passed through unchanged.
        reminderManager.addReminder(
                tcReminderItem,
                channelId,
                programId,
                this,
                optional);
    }

    @Override
    public void onDeleteReminderRequest(int channelId, int programId,
                                        @NotNull EpgModel programUpdate) {
        // delete reminder from cfs server
        TCReminderItem tcReminderItem = CFSReminderManager.Companion.getInstant().epgModelToTCReminderItem(programUpdate);
        // Deletion follows the same conversion as adding, without the optional value.
        reminderManager.deleteReminder(
                tcReminderItem,
                channelId,
                programId,
                this);
    }

    /**
     * These callbacks receive CFSReminderManager's results because this activity is passed as the
     * callback in the request methods above; they take no action here.
     */
    @Override
    public void onAddReminder(boolean success) {
    }

    @Override
    public void onDeleteReminder(boolean success) {
    }

    @Override
    public void onGetReminder(boolean result, @NotNull ArrayList<TCReminderItem> tcReminderItems) {
    }

    @Override
    public void onAddReminder(int channelId, long programId, String tag) {
    }

    @Override
    public void onDelReminder(int channelId, long programId, String tag) {
    }

}
