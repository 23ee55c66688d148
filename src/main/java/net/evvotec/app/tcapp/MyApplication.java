/*
 * Application subclass that holds process-wide state: the current foreground activity, the
 * orientation-sensor readings, shared typefaces and the analytics tracker. onCreate runs the setup
 * once, in an order the later steps rely on. A single lifecycle-callbacks object then ties each
 * activity's resume and pause to the orientation listener, the local alert-dialog receiver and the
 * Cast session listener. Orientation readings move a coarse mode that can lock phone screens to
 * portrait. Pushed local broadcasts become dialogs on whichever activity is in front.
 */
package net.evvotec.app.tcapp;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import net.evvotec.app.tcapp.Chromecast.ChromeCastConnectionState;
import net.evvotec.app.tcapp.Chromecast.ChromeCastSessionManager;
import net.evvotec.app.tcapp.broadlink.BLRemote;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.lib.media.FrameworkManager;
import net.evvotec.util.Utils;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;

public class MyApplication extends MultiDexApplication {

    public static final String TAG = "LOOX TV";

    /**
     * Set in onCreate; every static helper that needs a Context reaches it through getAppContext,
     * so they all depend on onCreate having run.
     */
    private static MyApplication mApp;
    /**
     * Set in onActivityResumed and cleared to null in onActivityPaused, so it is non-null only
     * while some activity is resumed. The orientation handling and the push-dialog receiver both
     * act on it.
     */
    private static Activity mForegroundActivity;
    /**
     * Coarse orientation modes kept in mOrientation. ORIENTATION_UNKNOWN (-1) is the start value
     * and is set again when a landscape request is active on TopicPageActivity.
     */
    public static final int ORIENTATION_UNKNOWN = -1;
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    public static final int ORIENTATION_LANDSCAPE_INVERTED = 3;
    public static int mOrientation = ORIENTATION_UNKNOWN;
    /**
     * Last raw angle passed to callbackOnOrientationChanged. It starts at -1 and can go back to -1
     * when the listener reports an angle it cannot determine.
     */
    public static int mOrientationRealDegree = ORIENTATION_UNKNOWN;
    /**
     * Built in setupOrientationListener; it only delivers readings between an activity's
     * onActivityResumed and onActivityPaused.
     */
    public static OrientationEventListener mOrientationListener;

    // custom font
    public static Typeface FONT_DB_HEAVENT_REGULAR;
    public static Typeface FONT_DB_HEAVENT_BOLD;
    public static Typeface FONT_CENTURY_GOTHIC_REGULAR;
    /**
     * Family selectors accepted by setupFont. FONT_FAMILY_MAIN and FONT_FAMILY_DB_HEAVENT pick the
     * same typefaces.
     */
    public static final int FONT_FAMILY_MAIN = 0;
    public static final int FONT_FAMILY_DB_HEAVENT = 1;
    public static final int FONT_FAMILY_CENTURY_GOTHIC = 2;

    /**
     * Aliases of the DB Heavent faces, assigned in initializeFont.
     */
    public static Typeface FONT_MAIN_REGULAR;
    public static Typeface FONT_MAIN_BOLD;

    public static Typeface FONT_SUKHUMVITSET_BOLD;
    public static Typeface FONT_SUKHUMVITSET_LIGHT;
    public static Typeface FONT_SUKHUMVITSET_MEDIUM;
    public static Typeface FONT_SUKHUMVITSET_SEMIBOLD;
    public static Typeface FONT_SUKHUMVITSET_TEXT;
    public static Typeface FONT_SUKHUMVITSET_THIN;

    /**
     * Any other family value makes setupFont return without touching the view.
     */
    public static final int FONT_FAMILY_SUKHUMVITSET = 3;

    /**
     * Created on first use in getDefaultTracker from sAnalytics, which onCreate sets.
     */
    private static Tracker sTracker;
    private static GoogleAnalytics sAnalytics;

    /**
     * Shared Cast connection state; onCreate resets it, and the session listener updates it.
     */
    private static ChromeCastSessionManager sessionManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: setupOrientationListener, initializeFont and the BLRemote lookup all
        // call getAppContext or use mApp, which are null until this assignment.
        mApp = this;

        setupOrientationListener();

        // Twitter SDK set up with the consumer key and secret from string resources, debug logging
        // on.
        TwitterConfig config = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(
                        getString(R.string.twitter_consumer_key),
                        getString(R.string.twitter_consumer_secret)))
                .debug(true)
                .build();
        Twitter.initialize(config);

        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);

        // Loads every typeface from assets up front, so the static FONT_ fields are filled before
        // any activity calls setupFont.
        initializeFont();

        // Media framework setup with an HTTPS client, followed by protocol, server and tablet
        // layout options that must follow Initialize.
        FrameworkManager.Initialize(getApplicationContext(), AQUtility.clientHTTPS());
        FrameworkManager.setServerMcbProtocol("vlb.media.example", "203.0.113.10");
        FrameworkManager.setEnableRotateOnLargeTablet(true);
        FrameworkManager.setForceTabletUsePortraitLayout(false);
        FrameworkManager.setForceUseLargeTablet(true);
        FrameworkManager.setForceUseProtocolVLB(true);

        net.evvotec.app.jarvis.Globals.URL_JARVIS_SERVER = "https://jarvis.media.example/";

        // The receiver is only built here; it is registered and unregistered per activity in the
        // lifecycle callbacks below.
        initLocalBroadcastReceivers();
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

        // The BLRemote SDK starts only when a default device is already stored, so nothing is
        // started for users who never paired one.
        if (getAppContext() != null) {
            BLRemote instance = BLRemote.Companion.getInstant(getAppContext());
            if (instance.hasDefaultDevice()) {
                instance.sdkInit();
            }

        }

        sAnalytics = GoogleAnalytics.getInstance(this);

        // Marks Cast as disconnected at process start; only the session listener callbacks switch
        // it back on.
        sessionManager = ChromeCastSessionManager.Companion.getInstant();
        sessionManager.setConnectionState(ChromeCastConnectionState.Disconnected);
    }

    /**
     * Releases the BLRemote SDK. Android normally does not call onTerminate on real devices, so
     * this cleanup is not guaranteed to run.
     */
    @Override
    public void onTerminate() {
        if (getAppContext() != null) {
            BLRemote.Companion.getInstant(getAppContext()).sdkFinish();
        }

        super.onTerminate();
    }

    /**
     * Returns null before onCreate has set mApp, so callers that run that early get no Context.
     */
    public static Context getAppContext() {
        return mApp != null ? mApp.getApplicationContext() : null;
    }

    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }

    /**
     * Maps a sensor angle to a coarse mode and, on a phone, can change the foreground activity's
     * requested orientation when the mode changes. Each mode has a 30-degree band around 0, 90,
     * 180 or 270. Angles in the gaps, such as 40, leave the mode as it was. This dead band stops
     * the mode from flickering near a boundary.
     */
    public static void callbackOnOrientationChanged(int orientation) {
        mOrientationRealDegree = orientation;
        // Saved so that only a real change of mode, not every reading, leads to orientation
        // requests.
        final int lastOrientationMode = mOrientation;

        // For example, 350 or 10 gives portrait and 170 gives inverted portrait. 270 gives
        // landscape and 90 gives inverted landscape. A reading of -1 matches no band.
        if (orientation >= 345 || (orientation >= 0 && orientation < 15)) {
            if (mOrientation != ORIENTATION_PORTRAIT) {
                mOrientation = ORIENTATION_PORTRAIT;
            }
        } else if (orientation < 195 && orientation >= 165) {
            if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                mOrientation = ORIENTATION_PORTRAIT_INVERTED;
            }
        } else if (orientation < 285 && orientation >= 255) {
            if (mOrientation != ORIENTATION_LANDSCAPE) {
                mOrientation = ORIENTATION_LANDSCAPE;
            }
        } else if (orientation < 105 && orientation > 75) {
            if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
            }
        }
        // Only acts on phones with a resumed activity. Tablets are excluded, so their requested
        // orientation is never changed here.
        if (lastOrientationMode != mOrientation &&
                mForegroundActivity != null &&
                Utils.isTablet(mForegroundActivity) == false) {
            final int reqOrientation = mForegroundActivity.getRequestedOrientation();
            // Activities that asked for some landscape orientation are left alone. Only
            // portrait-capable screens are steered.
            if( reqOrientation != SCREEN_ORIENTATION_SENSOR_LANDSCAPE &&
                    reqOrientation != SCREEN_ORIENTATION_USER_LANDSCAPE &&
                    reqOrientation != SCREEN_ORIENTATION_LANDSCAPE &&
                    reqOrientation != SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                // Holding the device upside down requests reverse portrait, so the screen follows
                // the device instead of staying locked upright.
                if (mOrientation == ORIENTATION_PORTRAIT_INVERTED) {
                    mForegroundActivity.setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    // TopicPageActivity gets a second decision 100 ms later. If its video is not
                    // loaded it is locked through Utils.lockDeviceOrientation. Otherwise the
                    // orientation it requested before the switch is restored.
                    if (mForegroundActivity instanceof TopicPageActivity) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have paused or changed during the delay, so the
                                // field is read again rather than trusting the earlier reference.
                                if (mForegroundActivity == null) {
                                    return;
                                } else if (mForegroundActivity instanceof TopicPageActivity) {
                                    if (((TopicPageActivity) mForegroundActivity).isVideoLoaded() == false) {
                                        Utils.lockDeviceOrientation(mForegroundActivity);
                                    } else {
                                        mForegroundActivity.setRequestedOrientation(reqOrientation);
                                    }
                                }
                            }
                        }, 100);
                    }
                } else {
                    // landscape or portrait
                    if( reqOrientation != SCREEN_ORIENTATION_FULL_SENSOR &&
                            reqOrientation != SCREEN_ORIENTATION_FULL_USER) {

                        // Activities requesting full sensor or full user rotation may rotate
                        // freely. All others are pinned to portrait. On TopicPageActivity this
                        // happens only while no video is loaded, so a loaded video can rotate.
                        if (mForegroundActivity instanceof TopicPageActivity) {
                            if (((TopicPageActivity) mForegroundActivity).isVideoLoaded() == false) {
                                Utils.lockDeviceOrientationPortrait(mForegroundActivity);
                            }
                        } else {
                            Utils.lockDeviceOrientationPortrait(mForegroundActivity);
                        }
                    }
                }
            } else if(mForegroundActivity instanceof TopicPageActivity) {
                // a landscape orientation is requested; forget the detected mode
                mOrientation = ORIENTATION_UNKNOWN;
            }
        }
    }

    /**
     * Creates the listener but does not enable it. Readings flow only while an activity is
     * resumed, and each one goes through callbackOnOrientationChanged.
     */
    private static void setupOrientationListener() {
        mOrientationListener = new OrientationEventListener(mApp, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                callbackOnOrientationChanged(orientation);
            }
        };
        // enabled and disabled in onActivityResumed() / onActivityPaused()
    }

    public static int getCurrentOrientationRealDegree() {
        // range in 0 - 360 degree
        return mOrientationRealDegree;
    }

    /**
     * One of the ORIENTATION_ constants, or ORIENTATION_UNKNOWN before the first reading that
     * falls in a band.
     */
    public static int getCurrentOrientationMode() {
        return mOrientation;
    }

    /**
     * Reads assets through getAppContext, so calling this before onCreate sets mApp fails. Each
     * call builds new Typeface objects and overwrites the static fields.
     */
    public static void initializeFont() {
        FONT_DB_HEAVENT_REGULAR = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/DBHeavent-Light.ttf");
        FONT_DB_HEAVENT_BOLD = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/DBHeavent-Bold.ttf");
        FONT_CENTURY_GOTHIC_REGULAR = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/CENTURY-GOTHIC.ttf");

        // The main family points to DB Heavent; pointing these two fields elsewhere would change
        // the typefaces given to FONT_FAMILY_MAIN views.
        FONT_MAIN_REGULAR = FONT_DB_HEAVENT_REGULAR;
        FONT_MAIN_BOLD = FONT_DB_HEAVENT_BOLD;

        FONT_SUKHUMVITSET_BOLD = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/sukhumvitset-bold-webfont.ttf");
        FONT_SUKHUMVITSET_LIGHT = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/sukhumvitset-light-webfont.ttf");
        FONT_SUKHUMVITSET_MEDIUM = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/sukhumvitset-medium-webfont.ttf");
        FONT_SUKHUMVITSET_SEMIBOLD = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/sukhumvitset-semibold-webfont.ttf");
        FONT_SUKHUMVITSET_TEXT = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/sukhumvitset-text-webfont.ttf");
        FONT_SUKHUMVITSET_THIN = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), "fonts/sukhumvitset-thin-webfont.ttf");
    }

    /**
     * Replaces the view's typeface with the face of the chosen family that matches its current
     * style. For example, a bold TextView with FONT_FAMILY_SUKHUMVITSET gets
     * FONT_SUKHUMVITSET_BOLD.
     */
    public static void setupFont(final TextView view, final int iFontFamily) {
        if (view == null)
            return;
        Typeface regularTypeface = null;
        Typeface boldTypeface = null;
        Typeface italicTypeface = null;
        Typeface boldItalicTypeface = null;
        // Families without their own italic or bold face borrow another one. Century Gothic uses
        // the DB Heavent faces for bold and italic, and Sukhumvitset uses its bold face for every
        // non-regular style.
        switch (iFontFamily) {
            case FONT_FAMILY_MAIN:
            case FONT_FAMILY_DB_HEAVENT:
                regularTypeface = FONT_DB_HEAVENT_REGULAR;
                boldTypeface = FONT_DB_HEAVENT_BOLD;
                italicTypeface = FONT_DB_HEAVENT_REGULAR;
                boldItalicTypeface = FONT_DB_HEAVENT_BOLD;
                break;
            case FONT_FAMILY_CENTURY_GOTHIC:
                regularTypeface = FONT_CENTURY_GOTHIC_REGULAR;
                boldTypeface = FONT_DB_HEAVENT_BOLD;
                italicTypeface = FONT_DB_HEAVENT_REGULAR;
                boldItalicTypeface = FONT_DB_HEAVENT_BOLD;
                break;
            case FONT_FAMILY_SUKHUMVITSET:
                regularTypeface = FONT_SUKHUMVITSET_TEXT;
                boldTypeface = FONT_SUKHUMVITSET_BOLD;
                italicTypeface = FONT_SUKHUMVITSET_BOLD;
                boldItalicTypeface = FONT_SUKHUMVITSET_BOLD;
                break;
            default:
                return;
        }

        Typeface currentTypeface = view.getTypeface();
        // A view with no typeface counts as NORMAL, so it receives the family's regular face.
        int iCurrentTypefaceStyle = currentTypeface != null ? currentTypeface.getStyle() : Typeface.NORMAL;
        switch (iCurrentTypefaceStyle) {
            case Typeface.NORMAL:
                view.setTypeface(regularTypeface);
                break;
            case Typeface.BOLD:
                view.setTypeface(boldTypeface);
                break;
            case Typeface.ITALIC:
                view.setTypeface(italicTypeface);
                break;
            case Typeface.BOLD_ITALIC:
                view.setTypeface(boldItalicTypeface);
                break;
            default:
                break;
        }
    }

    /**
     * Walks the whole view tree depth-first. Nested groups recurse, and leaf views go to
     * applyViewFont. Views that are not TextViews are skipped there.
     */
    public static void applyViewGroupFont(final ViewGroup viewGroup, final int iFontFamily) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                applyViewGroupFont((ViewGroup)view, iFontFamily);
            } else {
                applyViewFont(view, iFontFamily);
            }
        }
    }

    /**
     * Applies the family font through setupFont and also turns on subpixel text rendering on the
     * view's paint.
     */
    public static void applyViewFont(final View view, final int iFontFamily) {
        if (view instanceof TextView) {
            TextView textView = (TextView)view;
            Typeface currentTypeface = textView.getTypeface();
            int iCurrentTypefaceStyle = currentTypeface != null ? currentTypeface.getStyle() : Typeface.NORMAL;
            setupFont(textView, iFontFamily);

            // enable subpixel text rendering
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public static Activity getForegroundActivity() {
        return mForegroundActivity;
    }
    /**
     * Builds the single receiver for "FCM_ALERT_DIALOG" local broadcasts. Each one is shown as an
     * AlertDialog on the current foreground activity. It reads the extras messageTitle,
     * messageBody, epgName and feedItemString.
     */
    public static void initLocalBroadcastReceivers() {
        mFCMAlertDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context pContext, final Intent pIntent) {
                final Activity activity = MyApplication.getForegroundActivity();
                // With no resumed activity the message is dropped, since a dialog needs an
                // activity window.
                if (activity == null) {
                    return;
                }
                String messageTitle = pIntent.getStringExtra("messageTitle");
                String messageBody = pIntent.getStringExtra("messageBody");
                final String epgName = pIntent.getStringExtra("epgName");

                final String feedItemString = pIntent.getStringExtra("feedItemString");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                AlertDialog alertDialog;
                // Without a feed item the dialog is informational, with only an OK button.
                if(feedItemString == null) {
                    alertDialog = builder.setTitle(messageTitle)
                            .setMessage(messageBody)
                            .setIcon(R.drawable.icon_alert)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create();
                }else {
                    // With a feed item, OK records an analytics event and opens the program's
                    // topic page. Cancel only closes the dialog.
                    alertDialog = builder.setTitle(messageTitle)
                            .setMessage(messageBody)
                            .setIcon(R.drawable.icon_alert)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The event's channel, program and community fields
                                            // come from the feed item JSON parsed with Gson. Each
                                            // getter parses the string again.
                                            TCAnalytic.Companion.getInstant(activity).sendEvents("", activity.getResources().getString(R.string.show_program_by_push_noti)
                                                    , activity.getResources().getString(R.string.show_program_by_push_noti), "", new Gson().fromJson(feedItemString, FeedItem.class).getNam_channel_th(), new Gson().fromJson(feedItemString, FeedItem.class).getNam_epg_th(), new Gson().fromJson(feedItemString, FeedItem.class).getNam_epg_th(), new Gson().fromJson(feedItemString, FeedItem.class).getCommunity(), 0);
                                            // Opens TopicPageActivity with the raw feed item JSON
                                            // as the topic object, post id 0, the keyboard hidden
                                            // and the HOME source.
                                            Intent intent = new Intent(activity, TopicPageActivity.class);
                                            intent.putExtra("EXTRA_TOPIC_TITLE", epgName);
                                            intent.putExtra("EXTRA_TOPIC_POST_ID", 0);
                                            intent.putExtra("EXTRA_TOPIC_OBJECT", feedItemString);
                                            intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false);
                                            intent.putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());
                                            activity.startActivity(intent);
                                        }
                                    }).setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create();
                }

                alertDialog.show();
            }
        };
    }
    /**
     * Registered on resume and removed on pause, so pushed dialogs reach only an activity that is
     * in front.
     */
    private static void registerLocalBroadcastReceivers() {
        LocalBroadcastManager.getInstance(mForegroundActivity).registerReceiver(mFCMAlertDialogReceiver,
                new IntentFilter("FCM_ALERT_DIALOG"));
    }
    private static void unregisterLocalBroadcastReceivers() {
        LocalBroadcastManager.getInstance(mForegroundActivity).unregisterReceiver(mFCMAlertDialogReceiver);
    }

    /**
     * One instance is registered in onCreate and serves every activity. Resume and pause switch
     * the shared orientation, broadcast and Cast hooks on and off around each foreground period.
     */
    private static final class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Rebuilt by setupCastListener each time any activity is created. Resume and pause add or
         * remove whichever listener the field holds at that moment.
         */
        private SessionManagerListener<CastSession> mSessionManagerListener;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setupCastListener();
        }

        /**
         * Destroying HomeActivity clears the running acts held by ActDataModel.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            if(activity instanceof HomeActivity) {
                ActDataModel.Companion.getInstance().clearRunningActs();
            }

        }

        /**
         * Undoes onActivityResumed: clears the foreground activity, stops sensor readings, drops
         * the dialog receiver and detaches the Cast listener.
         */
        @Override
        public void onActivityPaused(Activity activity) {
            mForegroundActivity = null;
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }

            unregisterLocalBroadcastReceivers();

            // The Cast listener is touched only when Globals reports Cast as available and a
            // listener has been built.
            if(Globals.isChromeCastAvailable(MyApplication.getAppContext()) && mSessionManagerListener != null) {
                CastContext.getSharedInstance(MyApplication.getAppContext()).getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
            }

            // MainActivity never changes the in-app flag. Any other activity clears it on pause
            // and sets it again on start or resume.
            if(!(activity instanceof MainActivity)) {
                ActDataModel.Companion.getInstance().setInApp(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if(!(activity instanceof MainActivity)) {
                ActDataModel.Companion.getInstance().setInApp(true);
            }

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        /**
         * Order matters: mForegroundActivity is set before registerLocalBroadcastReceivers, which
         * gets its LocalBroadcastManager from that field.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            // From here until the next pause, orientation changes and pushed dialogs act on this
            // activity.
            mForegroundActivity = activity;
            // Sensor readings are enabled only when the device can detect orientation at all.
            if (mOrientationListener != null &&
                    mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            }
            registerLocalBroadcastReceivers();
            if(Globals.isChromeCastAvailable(MyApplication.getAppContext()) && mSessionManagerListener != null) {
                CastContext.getSharedInstance(MyApplication.getAppContext()).getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            }

            if(!(activity instanceof MainActivity)) {
                ActDataModel.Companion.getInstance().setInApp(true);
            }
        }

        /**
         * Maps Cast session events onto the shared ChromeCastSessionManager. Started or resumed
         * sessions mark it connected. Ended sessions and failed starts or resumes mark it
         * disconnected. Starting, ending, resuming and suspended events are ignored.
         */
        private void setupCastListener() {
            mSessionManagerListener = new SessionManagerListener<CastSession>() {
                @Override
                public void onSessionEnded(final CastSession session, final int error) {
                    sessionManager.updateCastSession(session, false);
                }

                public void onSessionResumed(CastSession session, boolean wasSuspended) {
                    sessionManager.updateCastSession(session, true);
                }

                @Override
                public void onSessionEnding(CastSession castSession) {

                }

                @Override
                public void onSessionResumeFailed(CastSession castSession, int i) {
                    sessionManager.updateCastSession(castSession, false);
                }

                @Override
                public void onSessionResuming(CastSession castSession, String s) {

                }

                @Override
                public void onSessionStartFailed(CastSession castSession, int i) {
                    sessionManager.updateCastSession(castSession, false);
                }

                @Override
                public void onSessionStarting(CastSession castSession) {

                }

                @Override
                public void onSessionStarted(final CastSession session, final String sessionId) {
                    sessionManager.updateCastSession(session, true);
                }

                @Override
                public void onSessionSuspended(CastSession castSession, int i) {

                }
            };
        }

    }

    private static BroadcastReceiver mFCMAlertDialogReceiver;

    /**
     * Created on first call and reused after that. It is synchronized so that concurrent first
     * calls do not create two trackers. It must not be called before onCreate has set sAnalytics.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }
}
