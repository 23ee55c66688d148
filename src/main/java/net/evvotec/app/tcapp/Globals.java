/*
 * Holds app-wide static state and helpers that many screens share. A channel cache of
 * EpisodeHolder objects is rebuilt from JSON or Channel lists and searched by id or reference
 * code. Playback requests check the stream first and then open the player as a fragment on tablets
 * or as an activity on phones. Most user and session values live in the default SharedPreferences
 * from MyApplication under fixed keys. Other helpers start activities with fixed request codes and
 * extras, share images with a banner added, upload images to Firebase Storage, format HTML text,
 * animate point rewards and send remote-control channel changes over BroadLink or IR.
 */
package net.evvotec.app.tcapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evvotec.app.tcapp.Login.LoginActivity;
import net.evvotec.app.tcapp.Profile.AboutActivity;
import net.evvotec.app.tcapp.Profile.AudienceInfoActivity;
import net.evvotec.app.tcapp.Remote.TCRemote;
import net.evvotec.app.tcapp.Search.SearchActivity;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Channel;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Reward;
import net.evvotec.app.tcapp.adapter.AdvertiseAdapter;
import net.evvotec.app.tcapp.broadlink.BLRemote;
import net.evvotec.app.tcapp.broadlink.BroadLinkEasyConfigActivity;
import net.evvotec.app.tcapp.broadlink.BroadLinkSetupActivity;
import net.evvotec.app.tcapp.model.CommentItem;
import net.evvotec.app.tcapp.model.CommunityItem;
import net.evvotec.app.tcapp.model.FeedItem;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.lib.media.PlayerControlListener;
import net.evvotec.lib.media.VideoItem;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.lib.media.util.StreamUtils;
import net.evvotec.util.LinkHolder;
import net.evvotec.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only holder: every field is static, so each caller in the process reads and writes the
 * same cache, flags and client objects, and nothing is reset unless a setter or rebuild is called.
 */
public class Globals {
    private static final String TAG = "Globals";
    /**
     * Debug and feature switches declared final are compile-time constants, so code guarded by
     * them is fixed when the app is built and cannot be changed at runtime.
     */
    public static final boolean DEBUG_MODE = false;
    public static final boolean DEBUG_WITH_STETHO = false;

    public static final boolean ENABLE_DRAWER_MENU = true;
    /**
     * Equal to ENABLE_DRAWER_MENU, because the "&& true" adds nothing; turning the drawer off also
     * turns the settings menu off.
     */
    public static final boolean ENABLE_MENU_SETTING = ENABLE_DRAWER_MENU && true;

    /**
     * Tied to the drawer flag in the same way, so BroadLink is only on when the drawer menu is on.
     * The easy-config switch below is separate and not tied to the drawer.
     */
    public static final boolean ENABLE_FEATURE_BROADLINK = ENABLE_DRAWER_MENU && true;
    public static final boolean ENABLE_FEATURE_BROADLINK_EASYCONFIG = false;

    // For Pubnub
    public static final boolean ENABLE_PUBNUB = false;

    /**
     * In-memory only and empty until setUUID runs; it is not stored in preferences, so a new
     * process starts with it empty again.
     */
    public static String UUID = "";

    /**
     * Mutable runtime switch, not a preference, so its value lasts only while the process lives.
     */
    public static boolean isSkipLogin = false;
    /**
     * Writes the in-memory flag that isJackPlugged returns; the value is not persisted.
     */
    public static void setJackPlugged(boolean bJackPlugged) {
        Globals.bJackPlugged = bJackPlugged;
    }
    private static boolean bJackPlugged = false;

    /**
     * Joins the name and version resources with one space, e.g. name "App" and version "1.0" give
     * "App 1.0".
     */
    public static String getAboutApp(Context context) {
        String strVersionName = context.getString(R.string.app_name) + " " + context.getString(R.string.app_version);
        return strVersionName;
    }
    /**
     * An empty app_name is only logged as an error; the empty value is still returned to the
     * caller.
     */
    public static String getAppName(Activity activity) {
        String appName = activity.getResources().getString(R.string.app_name);
        if (appName == null || appName.isEmpty())
            Log.e("LOOX TV", "YOU MUST DEFINE R.string.app_name RESOURCE");
        return appName;
    }

    /**
     * Same pattern as getAppName: a missing value is logged and still returned, so callers must
     * handle an empty id.
     */
    public static String getAppFacebookId(Context context) {
        String facebookAppId = context.getResources().getString(R.string.facebook_app_id);
        if (facebookAppId == null || facebookAppId.isEmpty())
            Log.e("LOOX TV", "YOU MUST DEFINE R.string.app_facebook_id RESOURCE");
        return facebookAppId;
    }

    /**
     * Channel cache in the order the source list gave; all lookups below scan it from the start
     * and return the first match.
     */
    private static List<EpisodeHolder> mChannelHolderList = new ArrayList<>();
    /**
     * An empty array keeps the previous cache. Otherwise the list is cleared before parsing, so
     * the merge lookup inside parseChannel sees only holders already added in this pass, e.g. a
     * second object with the same id_channel. Such a duplicate is still added, and
     * getChannelHolder then returns the first one.
     */
    public static void buildChannelHolderCache(@NonNull JSONArray channels) {
        if (channels.length() == 0)
            return; // Do nothing, persist with the old cached

        // Otherwise, we rebuild the channel cache
        mChannelHolderList.clear();

        for (int i = 0, size = channels.length(); i < size; i++) {
            // optJSONObject gives null for an element that is not an object, so such entries are
            // skipped and the other channels still load.
            final JSONObject ch = channels.optJSONObject(i);
            if (ch == null)
                continue;

            // parseChannel returns null only for a null object, which the check above already
            // excludes, so each object element yields one holder.
            EpisodeHolder holder = parseChannel(ch);
            if (holder != null) {
                mChannelHolderList.add(holder);
            }
        }
    }

    /**
     * Same keep-or-rebuild rule as the JSON overload. Integer.parseInt throws on an id that is not
     * a number; that exception leaves this method after the clear, so the cache holds only the
     * channels added before the bad one.
     */
    public static void buildChannelHolderCache(ArrayList<Channel> channels) {
        if (channels.size() == 0)
            return; // Do nothing, persist with the old cached

        // Otherwise, we rebuild the channel cache
        mChannelHolderList.clear();

        for (Channel ch : channels) {
            if (ch == null) continue;

            EpisodeHolder holder = new EpisodeHolder();
            holder.idCh = Integer.parseInt(ch.getId_channel());
            // The reference code is always "" here, so the merge below always copies chRefId from
            // an earlier holder with the same id in this pass, when one exists.
            holder.chRefId = "";
            holder.chName = ch.getNam_channel_th();
            holder.pathImage = ch.getUrl_image();
            holder.pathThumbnail = "";

            // Because the list was cleared above, this finds only a holder added earlier in this
            // loop, not one from the previous cache.
            EpisodeHolder holderOld = getChannelHolder(holder.idCh);
            if (holderOld != null) {
                if (holder.chRefId == null || holder.chRefId.isEmpty())
                    holder.chRefId = holderOld.chRefId;
                if (holder.chName == null || holder.chName.isEmpty())
                    holder.chName = holderOld.chName;
            }

            mChannelHolderList.add(holder);
        }
    }

    /**
     * Zero before the first non-empty rebuild and after a rebuild whose every entry was skipped.
     */
    public static int getChannelHolderCacheSize() {
        return mChannelHolderList.size();
    }

    /**
     * Ids of zero or below always return null, so holders parsed without an id_channel (optInt
     * default 0) can never be found here. Otherwise it is a linear scan that returns the first
     * match.
     */
    @Nullable
    public static EpisodeHolder getChannelHolder(int idCh) {
        if (idCh <= 0)
            return null;

        for (int i = 0, mSize = mChannelHolderList.size(); i < mSize; i++) {
            EpisodeHolder ch = mChannelHolderList.get(i);
            if (ch != null && ch.idCh == idCh)
                return ch;
        }
        return null;
    }

    /**
     * Position of the first holder with this id, or -1. Unlike getChannelHolder there is no guard
     * for ids of zero or below, so 0 can match a holder parsed without an id.
     */
    public static int getChannelListIndex(int idCh) {
        for (int i = 0, mSize = mChannelHolderList.size(); i < mSize; i++) {
            EpisodeHolder ch = mChannelHolderList.get(i);
            if (ch != null && ch.idCh == idCh)
                return i;
        }
        return -1;
    }

    /**
     * Matches on the reference code with equals, so the match is exact and case-sensitive; -1 when
     * no holder has it.
     */
    public static int getChannelListIndex(@NonNull String chRefId) {
        for (int i = 0, mSize = mChannelHolderList.size(); i < mSize; i++) {
            EpisodeHolder ch = mChannelHolderList.get(i);
            if (ch != null && ch.chRefId.equals(chRefId))
                return i;
        }
        return -1;
    }

    /**
     * Builds one holder from channel JSON. optString returns "" for a missing key, so missing
     * fields become empty strings rather than null, and the same image URL fills both image and
     * thumbnail. Example: an object with id_channel 7 and no channel_code takes chRefId from the
     * cached holder with id 7, when there is one.
     */
    public static EpisodeHolder parseChannel(JSONObject jsonChannel) {
        if (jsonChannel == null)
            return null;

        EpisodeHolder holder = new EpisodeHolder();
        holder.idCh = jsonChannel.optInt("id_channel", 0);
        holder.chRefId = jsonChannel.optString("channel_code");
        holder.chName = jsonChannel.optString("nam_channel_th");
        holder.pathImage = jsonChannel.optString("url_image");
        holder.pathThumbnail = jsonChannel.optString("url_image");

        // Merge step: only empty code or name fields are filled from the holder with the same id;
        // image paths always come from the new JSON.
        EpisodeHolder holderOld = getChannelHolder(holder.idCh);
        if (holderOld != null) {
            if (holder.chRefId == null || holder.chRefId.isEmpty())
                holder.chRefId = holderOld.chRefId;
            if (holder.chName == null || holder.chName.isEmpty())
                holder.chName = holderOld.chName;
        }


        return holder;
    }

    /**
     * Drawer menu positions; these values are indexes, so they must follow the order of the menu
     * items.
     */
    public static final int MENU_INDEX_PROFILE = 0;
    public static final int MENU_INDEX_NOTI_REPLY = 1;
    public static final int MENU_INDEX_HISTORY = 2;
    public static final int MENU_INDEX_REMINDER = 3;
    public static final int MENU_INDEX_MY_COMMUNITY = 4;
    public static final int MENU_INDEX_LOGIN = 5;

    // bottom navigator
    public static final int TAB_PAGE_INDEX_HOME = 0;
    /**
     * Bottom tab positions; doSendScreen switches on these values to choose the analytics screen
     * name.
     */
    public static final int TAB_PAGE_INDEX_COMMUNITY = 1;
    public static final int TAB_PAGE_INDEX_LIVE = 2;
    public static final int TAB_PAGE_INDEX_EPG = 3;
    public static final int TAB_PAGE_INDEX_REMOTE = 4;

    /**
     * Shared entry point for all playback. It hides the working bar, then on a tablet puts the
     * player fragment into the current activity, or on a phone starts the player activity for
     * REQUEST_MEDIA_PLAYER.
     */
    public static void startDefaultMediaPlayer(Activity act,
                                               String vdoStreamingUrl,
                                               String mediaTitle,
                                               EpisodeHolder holder,
                                               boolean useTimeshift) {

        if (act instanceof CommonAppInterface)
            ((CommonAppInterface) act).hideWorkingBar();

        // The holder keeps a URL it already has; the URL passed in only fills an empty one. The
        // player still receives the passed URL as its own argument.
        if (holder.vdoStreamingUrl.isEmpty())
            holder.vdoStreamingUrl = vdoStreamingUrl;

        if (Utils.isTablet(act)) {
            replaceMediaPlayerCommonFragment(act, vdoStreamingUrl, mediaTitle, holder, useTimeshift);
        } else {
            startMediaPlayerCommonActivity(act, vdoStreamingUrl, mediaTitle, holder, useTimeshift);
        }

    }

    /**
     * Passes the title, URL, holder and timeshift flag under fixed extra keys; the player activity
     * must read the same key strings.
     */
    private static void startMediaPlayerCommonActivity(final Activity act,
                                                       String vdoStreamingUrl,
                                                       String mediaTitle,
                                                       EpisodeHolder holder,
                                                       boolean useTimeshift) {
        final Intent intent = new Intent(act, MediaPlayerCommonActivity.class);
        intent.putExtra("EXTRAS_MEDIA_TITLE", mediaTitle);
        intent.putExtra("EXTRAS_MEDIA_URL", vdoStreamingUrl);
        intent.putExtra("EXTRAS_MEDIA_EPISODE_HOLDER", holder);
        intent.putExtra("EXTRAS_MEDIA_USE_TIMESHIFT", useTimeshift);
        act.startActivityForResult(intent, Globals.REQUEST_MEDIA_PLAYER);
    }

    private static void replaceMediaPlayerCommonFragment(Activity act,
                                                         String vdoStreamingUrl,
                                                         String mediaTitle,
                                                         EpisodeHolder holder,
                                                         boolean useTimeshift) {
        // Subtitle is empty and the item type is TYPE_UNKNOWN for every call made from here.
        final MediaPlayerCommonFragment fragMedia = MediaPlayerCommonFragment.newInstance(vdoStreamingUrl,
                mediaTitle, "", VideoItem.TYPE_UNKNOWN, holder, useTimeshift);
        // The cast needs act to be a FragmentActivity whose layout has R.id.fragment_media_player;
        // any other activity makes this throw.
        FragmentManager fm = ((FragmentActivity) act).getSupportFragmentManager();
        // commit schedules the replace instead of running it at once. The listeners set below go
        // on the same fragment object, so they are in place when it runs.
        fm.beginTransaction().replace(R.id.fragment_media_player, fragMedia).commit();
        // Each listener is attached only when the activity implements that interface, so a host
        // can pick which player events it gets.
        if (act instanceof PlayerControlListener.FullscreenListener)
            fragMedia.setFullscreenListener((PlayerControlListener.FullscreenListener) act);
        if (act instanceof PlayerControlListener.PlayerStateListener)
            fragMedia.setPlayerStateListener((PlayerControlListener.PlayerStateListener) act);
        if (act instanceof PlayerControlListener.PlayerPrevNextListener)
            fragMedia.setPlayerPrevNextListener((PlayerControlListener.PlayerPrevNextListener) act);
        if (act instanceof PlayerControlListener.EpgListener)
            fragMedia.setEpgListener((PlayerControlListener.EpgListener) act);
        if (act instanceof PlayerControlListener.ShareListener)
            fragMedia.setShareListener((PlayerControlListener.ShareListener) act);
    }

    /**
     * Live path. It requests the built URL expecting JSON, then plays with timeshift on when the
     * reply is JSON with result OK or has an HLS playlist Content-Type. A network error gets a
     * connection-failed toast; anything else gets a not-found toast.
     */
    private static void startMediaPlayerLive(final Activity act, final EpisodeHolder holder) {
        final String mediaTitle = holder.vdoTitle;
        final String vdoStreamingUrl = StreamUtils.formatUrlMcbProtocol(holder);

        AQuery aq = new AQuery(act);
        // AQuery runs the request asynchronously and calls back later, so this method returns
        // before any player starts.
        aq.ajax(vdoStreamingUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A network error is checked first, so a failed connection never falls through to
                // the format checks below.
                if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
                    Log.v("Globals", "Connection Failed - while request Live streaming");
                    Utils.showNotifyToast(act, R.string.title_connection_failed);
                } else if (object != null
                        || String.valueOf(status.getHeader("Content-Type")).toLowerCase().equals(Globals.CONTENT_TYPE_M3U8)
                        || String.valueOf(status.getHeader("Content-Type")).toLowerCase().equals(Globals.CONTENT_TYPE_AUDIO_M3U8)
                        || String.valueOf(status.getHeader("Content-Type")).toLowerCase().equals(Globals.CONTENT_TYPE_VIDEO_M3U8)) {
                    // A null object here means the Content-Type check matched, i.e. a playlist
                    // came back, so it plays with no result field to check.
                    if (object == null
                            || Utils.jsonGetText(object, "result").equals("OK")) {
                        Globals.startDefaultMediaPlayer(act, vdoStreamingUrl, mediaTitle, holder, true);
                    } else {
                        Log.v("Globals", "ERROR - while request Live streaming");
                        Utils.showNotifyToast(act, R.string.msg_streaming_not_found);
                    }
                } else {
                    Log.v("Globals", "FAILED - Invalid format, while request Live streaming");
                    Utils.showNotifyToast(act, R.string.msg_streaming_not_found);
                }

            }
        });
    }

    /**
     * Catch-up path. It fetches the body as text and plays, without timeshift, only when the body
     * contains "#EXTINF". That HLS segment tag shows the playlist lists at least one media
     * segment.
     */
    private static void startMediaPlayerCatchUp(final Activity act, final EpisodeHolder holder) {
        final String mediaTitle = holder.vdoTitle;
        final String vdoStreamingUrl = StreamUtils.formatUrlMcbProtocol(holder);

        AQuery aq = new AQuery(act);
        aq.ajax(vdoStreamingUrl, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String msg, AjaxStatus status) {
                if (status.getCode() != AjaxStatus.NETWORK_ERROR && msg != null && !msg.isEmpty()
                        && msg.contains("#EXTINF")) {
                    Globals.startDefaultMediaPlayer(act, vdoStreamingUrl, mediaTitle, holder, false);
                } else {
                    Log.v("Globals", "ERROR - while request catch-up streaming");
                    Utils.showNotifyToast(act, R.string.msg_streaming_not_found);
                }

            }
        });
    }

    /**
     * Checks the holder and picks one of three paths: a preset stream URL plays at once, idPg 0
     * goes to the live check, and any other idPg goes to the catch-up check. True means a path was
     * started; the live and catch-up paths can still fail later and show a toast.
     */
    public static boolean startMediaPlayerMcbProtocol(
            @NonNull Activity act,
            EpisodeHolder holder) {
        // A holder is usable only with a non-empty chRefId or a positive idTcCh; otherwise no
        // stream URL can be built.
        if (holder == null || (holder.chRefId.isEmpty() && holder.idTcCh <= 0)) {
            Log.v("Globals", "FAILED - Wrong Channel RefID");
            Utils.showNotifyToast(act, R.string.msg_streaming_not_found);
            return false;
        }

        if (act instanceof CommonAppInterface)
            ((CommonAppInterface)act).hideWorkingBar();

        // A preset URL skips the network check entirely and always plays without timeshift.
        if (holder.vdoStreamingUrl != null
                && !holder.vdoStreamingUrl.isEmpty()) {
            final String mediaTitle = holder.vdoTitle;
            startDefaultMediaPlayer(act, holder.vdoStreamingUrl, mediaTitle, holder, false);
        } else if (holder.idPg == 0) {
            Log.v("Globals", "Play Live Channel");
            // The action is set on the holder before startMediaPlayerLive builds the request URL
            // from that holder.
            holder.action = "live";
            startMediaPlayerLive(act, holder);
        } else {
            // Catch-up needs both start and stop times; either one missing ends the call with an
            // invalid-time toast and false.
            if (holder.dtStart == null
                    || holder.dtStop == null) {
                Log.v("Globals", "FAILED - Invalid Time Value");
                Utils.showNotifyToast(act, R.string.msg_streaming_invalid_time);
                return false;
            }
            Log.v("Globals", "Play Catch-Up Episode");
            startMediaPlayerCatchUp(act, holder);
        }

        return true;
    }

    /**
     * Shows the link's title and URL in the web view without navigator or wide-view extras, unlike
     * the overloads below.
     */
    public static void startWebViewActivity(Activity act, LinkHolder link) {
        final Intent intent = new Intent(act, WebViewActivity.class);
        intent.putExtra("title", link.title);
        intent.putExtra("linkUrl", link.linkUrl);
        act.startActivity(intent);
    }

    /**
     * Screens started for a result use the matching REQUEST_ constant so the caller's
     * onActivityResult can tell which screen returned.
     */
    public static void startReminderActivity(Activity act) {
        final Intent intent = new Intent(act, ReminderActivity.class);
        act.startActivityForResult(intent, Globals.REQUEST_REMINDER);
    }

    public static void startYourCommunityActivity(Activity act) {
        final Intent intent = new Intent(act, YourCommunityActivity.class);
        act.startActivityForResult(intent, Globals.REQUEST_YOUR_COMMUNITY);
    }

    /**
     * BroadLink setup and easy config both use REQUEST_BROADLINK, so a caller sees the same
     * request code from either screen.
     */
    public static void startBroadLinkSetupActivity(Activity act) {
        final Intent intent = new Intent(act, BroadLinkSetupActivity.class);
        act.startActivityForResult(intent, Globals.REQUEST_BROADLINK);
    }

    public static void startRewardActivity(Activity act) {
        final Intent intent = new Intent(act, RewardActivity.class);
        act.startActivityForResult(intent, Globals.REQUEST_REWARD);
    }

    /**
     * Only this starter checks isActivityValid first. The reward is sent as Gson JSON with the
     * same date pattern getDateFormat returns, so the receiver must parse dates with that pattern.
     */
    public static void startRewardActivityForRewardDetail(Activity act, Reward rewardItem) {
        if (!isActivityValid(act)) return;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();
        String rewardJson = gson.toJson(rewardItem, Reward.class);

        final Intent intent = new Intent(act, RewardActivity.class);
        intent.putExtra(Globals.EXTRA_REWARD_OBJECT, rewardJson);
        act.startActivity(intent);
    }

    /**
     * Sends the reward JSON under the literal key "EXTRA_REWARD_JSON" rather than
     * EXTRA_REWARD_OBJECT, so the shipment screen reads a different key from the reward screen.
     */
    public static void startRewardShipmentActivity(Activity act, Reward rewardItem) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonBuilder.create();
        String rewardJson = gson.toJson(rewardItem, Reward.class);

        final Intent intent = new Intent(act, RewardShipmentActivity.class);
        intent.putExtra("EXTRA_REWARD_JSON", rewardJson);
        act.startActivityForResult(intent, REQUEST_REWARD_SHIPMENT);
    }

    /**
     * Opens the shipment screen with no reward and EXTRA_PROFILE_ONLY set, so only profile data is
     * handled there; it returns under the same REQUEST_REWARD_SHIPMENT code.
     */
    public static void startRewardShipmentActivityForSaveProfileOnly(Activity act) {
        final Intent intent = new Intent(act, RewardShipmentActivity.class);
        intent.putExtra("EXTRA_PROFILE_ONLY", true);
        act.startActivityForResult(intent, REQUEST_REWARD_SHIPMENT);
    }

    public static void startActActivity(Activity act) {
        final Intent intent = new Intent(act, ActActivity.class);
        act.startActivityForResult(intent, Globals.REQUEST_REWARD_ACT);
    }

    public static void startBroadLinkEasyConfigActivity(Activity act) {
        final Intent intent = new Intent(act, BroadLinkEasyConfigActivity.class);
        act.startActivityForResult(intent, REQUEST_BROADLINK);
    }

    public static void startLoginActivity(Activity act) {
        final Intent intent = new Intent(act, LoginActivity.class);
        act.startActivityForResult(intent, Globals.REQUEST_LOGIN);
    }

    /**
     * Both this and startAudienceInfoActivity send the same AUDIENCE_INFO tag. This one is started
     * without a result, the audience screen for REQUEST_PROFILE.
     */
    public static void startAboutActivity(Activity act) {
        final Intent intent = new Intent(act, AboutActivity.class);
        final String AUDIENCE_INFO = "TAG_AUDIENCE_EQUIPMENT";
        intent.putExtra("AUDIENCE_INFO", AUDIENCE_INFO);
        act.startActivity(intent);
    }

    public static void startAudienceInfoActivity(Activity act) {
        final Intent intent = new Intent(act, AudienceInfoActivity.class);
        final String AUDIENCE_INFO = "TAG_AUDIENCE_EQUIPMENT";
        intent.putExtra("AUDIENCE_INFO", AUDIENCE_INFO);
        act.startActivityForResult(intent, Globals.REQUEST_PROFILE);
    }

    /**
     * Sends only the topic title, under EXTRA_TOPIC_TITLE.
     */
    public static void startSearchActivity(Activity act, String topicTitle) {
        final Intent intent = new Intent(act, SearchActivity.class);
        intent.putExtra(Globals.EXTRA_TOPIC_TITLE, topicTitle);
        act.startActivity(intent);
    }


    /**
     * Logs an analytics event for the feed tap, then opens the topic page. feedItem must not be
     * null, because its fields are read for the event and it is sent as JSON. The position sent is
     * one-based: ++item_pos turns index 0 into 1.
     */
    public static void startTopicPageActivity(Activity act, String topicTitle
            , int topicPostId, FeedItem feedItem
            , FeedTopicFragment.SOURCE source
            , boolean isFocusKeyboardOnComment
            , int item_pos) {


        TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(act);

        // Home is the default screen name, so an enum value not listed in the switch is reported
        // as home.
        String current_screen = act.getResources().getString(R.string.screen_home);
        switch (source) {
            case HOME:
                current_screen = act.getResources().getString(R.string.screen_home);
                break;
            case LIVE:
                current_screen = act.getResources().getString(R.string.screen_live);
                break;
            case COMMUNITY:
                current_screen = act.getResources().getString(R.string.screen_community);
                break;
        }
        String rc_action = act.getResources().getString(R.string.show_program_by_feed_list);
        tcAnalytic.sendEvents(current_screen,
                rc_action,
                rc_action,
                "",
                feedItem.getNam_channel_th(),
                feedItem.getNam_epg_th(),
                feedItem.getNam_epg_th(),
                feedItem.getCommunity(),
                ++item_pos);


        final Intent intent = new Intent(act, TopicPageActivity.class);
        intent.putExtra(Globals.EXTRA_TOPIC_TITLE, topicTitle);
        intent.putExtra(Globals.EXTRA_TOPIC_POST_ID, topicPostId);

        // A plain Gson with default settings serializes the feed item, so the topic page must
        // parse it with matching field names.
        Gson gson = new Gson();
        String strFeedItemJson = gson.toJson(feedItem, FeedItem.class);
        intent.putExtra(EXTRA_TOPIC_OBJECT, strFeedItemJson);
        intent.putExtra(EXTRA_TOPIC_SHOW_KEYBOARD, isFocusKeyboardOnComment);
        // The enum is sent by name, so the receiver can rebuild it with valueOf; renaming a
        // constant breaks topic pages opened from that source.
        intent.putExtra(EXTRA_TOPIC_SOURCE, source.name());
        act.startActivity(intent);
    }

    /**
     * Overload that defaults useWideViewPort to true.
     */
    public static void startWebViewActivity(Activity act, String title, String linkUrl, boolean showNavigator) {
        startWebViewActivity(act, title, linkUrl, showNavigator, true);
    }

    public static void startWebViewActivity(Activity act, String title, String linkUrl, boolean showNavigator, boolean useWideView) {
        Intent intent = new Intent(act, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("linkUrl", linkUrl);
        intent.putExtra("showNavigator", showNavigator);
        intent.putExtra("useWideViewPort", useWideView);
        act.startActivity(intent);
    }


    /**
     * Context-based overload with an extra displayType; like the Activity overload it defaults
     * wide view to true.
     */
    public static void startWebViewActivity(Context context, String title, String linkUrl, String displayType, boolean showNavigator) {
        startWebViewActivity(context, title, linkUrl, displayType, showNavigator, true);
    }

    /**
     * Starts from any Context, so callers outside an activity must make sure the context can start
     * activities.
     */
    public static void startWebViewActivity(Context context, String title, String linkUrl, String displayType, boolean showNavigator, boolean useWideView) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("linkUrl", linkUrl);
        intent.putExtra("displayType", displayType);
        intent.putExtra("showNavigator", showNavigator);
        intent.putExtra("useWideViewPort", useWideView);
        context.startActivity(intent);
    }



    /**
     * Sign-in provider ids, compared with the value saved by setSignInProviderID.
     */
    public static final String PROVIDER_PASSWORD = "password";
    public static final String PROVIDER_FACEBOOK = "facebook.com";
    public static final String PROVIDER_GOOGLE = "google.com";
    public static final String PROVIDER_TWITTER = "twitter.com";
    public static final String PROVIDER_FIREBASE = "firebase";



    /**
     * Playlist MIME types that startMediaPlayerLive accepts; they are lowercase because the header
     * is lowercased before comparing.
     */
    public static final String CONTENT_TYPE_M3U8 = "application/vnd.apple.mpegurl";
    public static final String CONTENT_TYPE_AUDIO_M3U8 = "audio/x-mpegurl";
    public static final String CONTENT_TYPE_VIDEO_M3U8 = "application/x-mpegurl";


    // ChromeCast Feature
    private static Boolean bChromeCastAvailable = null;

    /**
     * The result is cached in bChromeCastAvailable after the first check with a non-null context,
     * so later calls skip the work for the life of the process. A null context returns false
     * without caching.
     */
    public static boolean isChromeCastAvailable(Context context) {
        if (context == null)
            return false;

        if (bChromeCastAvailable != null)
            return bChromeCastAvailable;

        try {
            // getSharedInstance throws when the cast framework cannot start, and the catch below
            // turns that into a cached false.
            CastContext.getSharedInstance(context).getSessionManager();
            // Even when the cast framework loads, Chromecast counts as available only with Play
            // services present and a touchscreen device.
            bChromeCastAvailable = isGooglePlayServicesAvailable(context)
                    && !Globals.isTVDevice(context);
        } catch (Exception e) {
            Log.e(TAG, "ChromeCast Not Available");
            bChromeCastAvailable = false;
        }
        return bChromeCastAvailable;
    }

    /**
     * True only for a non-null activity that is not finishing and, from API 17 on, not destroyed.
     * isDestroyed does not exist below API 17, so there only finishing is checked.
     */
    public static boolean isActivityValid(@Nullable Activity act) {
        if (act == null || act.isFinishing()) {
            return false;
        } else {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !act.isDestroyed();
        }
    }
    /**
     * Does nothing unless the activity implements OnFragmentInteractionListener; the snackbar's
     * action opens this app's system details page, where permissions can be granted.
     */
    public static void showSnackbarForAppSetting(@NonNull final Activity act, int stringId) {

        if (!(act instanceof OnFragmentInteractionListener))
            return;

        OnFragmentInteractionListener listener = (OnFragmentInteractionListener) act;
        listener.showSnackbar(
                stringId,
                R.string.title_snackbar_setting,
                Snackbar.LENGTH_SHORT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                        intent.setData(uri);
                        act.startActivity(intent);
                    }
                });
    }
    /**
     * Storage permissions for sharing; cameraPermission below adds CAMERA to the same two.
     */
    public static final String[] storagePermission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] cameraPermission = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * True only if every permission listed is granted; an empty array gives true. Once one is
     * denied the flag stays false, though each permission is still checked.
     */
    public static boolean isPermissionsGranted(Context context, String[] permissions) {
        boolean isPermissionGranted = true;
        for (String perm : permissions) {
            int permStorage = ContextCompat.checkSelfPermission(context, perm);
            isPermissionGranted = isPermissionGranted && permStorage == PackageManager.PERMISSION_GRANTED;
        }
        return isPermissionGranted;
    }

    /**
     * Loads the image asynchronously with Glide, with the disk cache off so the image is fetched
     * fresh. When it arrives it adds the banner, saves the result through getUriFromBitmap and
     * opens the share chooser with the given title and text.
     */
    public static void shareImageUrlWithBanner(@NonNull final Activity act, String url, final String title, final String content) {
        Glide.with(act)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        Bitmap bitmap2 = null;
                        if (bitmap != null) {
                            // Without a bitmap no banner is added, and bitmap2 stays null so no
                            // Uri is made.
                            bitmap2 = addBannerToBitmap(act, bitmap);
                        }
                        Uri bmpUri = null;
                        if (bitmap2 != null) {
                            bmpUri = getUriFromBitmap(act, bitmap2, "topic", "jpg");
                        }
                        ArrayList<Uri> shareImageList = new ArrayList<>();
                        shareImageList.add(bmpUri);
                        shareContent(act, title, content, shareImageList);
                    }
                });

    }

    /**
     * Shares an already loaded bitmap with the default subject and text from the one-list overload
     * of shareContent.
     */
    public static void shareBitmap(@NonNull final Activity act, Bitmap bitmap) {
        Uri bmpUri = getUriFromBitmap(act, bitmap, "topic", "jpg");
        ArrayList<Uri> shareImageList = new ArrayList<>();
        shareImageList.add(bmpUri);
        shareContent(act, shareImageList);
    }


    /**
     * Stacks the banner drawable under the image at a shared width and returns a new bitmap. If
     * the image is wider, the banner is scaled up. Example: image 1080 wide, banner 540x100, scale
     * 2.0 gives a 1080x200 banner and a 1080 x (h+200) result. Otherwise the image is scaled to
     * the banner's width.
     */
    public static Bitmap addBannerToBitmap(@NonNull final Activity act, Bitmap bitmap) {
        Bitmap bmOverlay = null;

        try {
            bmOverlay = BitmapFactory.decodeResource(act.getResources(), R.drawable.loox_bar_promote);
            if (bitmap.getWidth() > bmOverlay.getWidth()) {
                float scale = (float) bitmap.getWidth() / (float) bmOverlay.getWidth();
                int heightBannerScale = (int) (bmOverlay.getHeight() * scale);
                bmOverlay = Bitmap.createScaledBitmap(
                        bmOverlay,
                        bitmap.getWidth(),
                        heightBannerScale,
                        true);

                Bitmap composit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + heightBannerScale, Bitmap.Config.ARGB_8888);

                Canvas comboImage = new Canvas(composit);
                Paint p = new Paint();
                comboImage.drawBitmap(bitmap, 0f, 0f, p);
                comboImage.drawBitmap(bmOverlay, 0f, bitmap.getHeight(), p);

                return composit;
            } else {
                // Covers both narrower and equal widths. Example: image 400x300 and banner 540x100
                // give scale 1.35, image 540x405 and a 540x505 result. An equal width gives scale
                // 1 and only stacks.
                float scale = (float) bmOverlay.getWidth() / (float) bitmap.getWidth();
                int heightBannerScale = (int) (bitmap.getHeight() * scale);
                Bitmap bitmapScale = Bitmap.createScaledBitmap(
                        bitmap,
                        bmOverlay.getWidth(),
                        heightBannerScale,
                        true);
                // After this line the fallback return at the end gives back the scaled image, not
                // the original, when a later step throws.
                bitmap = bitmapScale;

                Bitmap composit = Bitmap.createBitmap(bitmapScale.getWidth(), bitmapScale.getHeight() + bmOverlay.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas comboImage = new Canvas(composit);
                Paint p = new Paint();
                comboImage.drawBitmap(bitmapScale, 0f, 0f, p);
                comboImage.drawBitmap(bmOverlay, 0f, bitmapScale.getHeight(), p);

                return composit;
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        // Reached only after an exception; the banner is left off, and the image goes back as is
        // (or scaled, as noted above).
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 95 to a timestamped file. It then inserts the same
     * bitmap into MediaStore with that file path as the title. The returned Uri is the MediaStore
     * entry, not the file written first.
     */
    public static Uri getUriFromBitmap(@NonNull final Activity act, Bitmap bitmap, String prefix, String ext) {
        String uniqueFileName = getUniqueFileName(act, prefix, ext);
        try {
            // A FileNotFoundException is only logged, and the MediaStore insert below still runs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, new FileOutputStream(uniqueFileName));
        } catch (FileNotFoundException e) {
            Utils.logError(TAG, e);
        }

        String path = MediaStore.Images.Media.insertImage(act.getContentResolver(), bitmap, uniqueFileName, null);
        Uri bmpUri = Uri.parse(path);
        return bmpUri;
    }

    /**
     * Builds a path in a public external folder named after app_name, creating the folder on first
     * use. The name is prefix-yyyyMMdd-HHmmss.ext, e.g. "topic-yyyyMMdd-HHmmss.jpg", so it is
     * unique only to the second; two calls in the same second give the same path.
     */
    public static String getUniqueFileName(Activity act, String prefix, String ext) {
        File file =
                Environment.getExternalStoragePublicDirectory("/" + act.getString(R.string.app_name));

        if (!file.exists()) {
            // Create the storage directory if it does not exist
            file.mkdirs();
        }

        // Create a media file name
        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        String imageFileName = file + String.format("/%s-%s.%s", prefix, timestamp, ext);
        return imageFileName;
    }
    /**
     * Default subject is the app name and default text is the Play Store URL.
     */
    public static void shareContent(Context context, ArrayList<Uri> bmpUriList) {
        shareContent(context, context.getString(R.string.app_name), Globals.URL_APP_PLAY_STORE, bmpUriList);
    }

    /**
     * Multi-item JPEG share. The text goes in as a one-element string list because
     * ACTION_SEND_MULTIPLE carries lists, and the read-grant flag lets the receiving app open the
     * content Uris.
     */
    public static void shareContent(Context context, String title, String content, ArrayList<Uri> bmpUriList) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        ArrayList<String> setting = new ArrayList<>();
        setting.add(content);
        intent.putStringArrayListExtra(Intent.EXTRA_TEXT, setting);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, bmpUriList);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
        context.startActivity(Intent.createChooser(intent, "Share via."));
    }

    /**
     * @return the stored display name, or "Guest"
     * @deprecated always retrieve by getUserDSPName()
     */
    @Deprecated
    public static String getMemberDisplayName() {
        // "Guest" is the fallback both when reading the preference throws and when it returns
        // null.
        String displayName = "Guest";

        try {
            displayName = getUserDSPName();
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        if (displayName != null)
            return displayName;

        try {
                displayName = "Guest";
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        return displayName;
    }

    /**
     * Gives the stored profile image URL, or the default avatar constant when none is stored or
     * reading fails, so callers always get a non-empty string.
     */
    public static String getMemberProfileUrl() {

        String profileUrl = "";

        try {
            profileUrl = getUserProfileImg();
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        if (profileUrl == null || profileUrl.isEmpty())
            profileUrl = Globals.URL_DEFAULT_PROFILE_AVATAR_IMAGE;

        return profileUrl;
    }

    /**
     * Gives null, not an empty list, when msgDesc is missing or empty. Otherwise each element is
     * mapped to a CommunityItem by Gson. A missing community_name is taken from
     * program_type_name_th and a missing url_image becomes "". An exception ends the loop and
     * returns the items parsed so far.
     */
    public static List<CommunityItem> getCommunityItemListFromJSON(JSONObject jsonCommunity) {

        JSONArray msgListJSON = jsonCommunity.optJSONArray("msgDesc");

        List<CommunityItem> communityItemList = null;
        if (msgListJSON == null || msgListJSON.length() == 0)
            return communityItemList;
            
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setPrettyPrinting()
                .serializeNulls()
                .create();

        communityItemList = new ArrayList<>();
        try {
            for (int i = 0; i < msgListJSON.length(); i++) {
                String strCommunityJson = msgListJSON.getJSONObject(i).toString();
                CommunityItem e = gson.fromJson(strCommunityJson, CommunityItem.class);
                if (e.community_name == null)
                    e.community_name = e.program_type_name_th;
                if (e.url_image == null)
                    e.url_image = "";
                communityItemList.add(e);
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        return communityItemList;
    }

    public static boolean isJackPlugged() {
        return bJackPlugged;
    }

    /**
     * Returns true the first time a program and episode is asked about on a given day and records
     * it, so later calls that day return false. The key is today's yyyyMMdd plus both ids. Only
     * the last key is kept: asking for A, then B, then A again returns true for the second A.
     */
    public static boolean isValidAnnouncement(String programID, String episodeID) {
        Date currentDate = new Date();
        String annoucement = DateFormat.format("yyyyMMdd", currentDate) + programID + episodeID;
        if (getAnnouncement().equalsIgnoreCase(annoucement))
            return false;

        setAnnouncement(annoucement);
        return true;
    }

    /**
     * Stores the key that isValidAnnouncement compares against; apply writes to disk
     * asynchronously, but the in-memory value changes at once.
     */
    public static void setAnnouncement(String annoucement) {
        MyApplication.getDefaultSharedPreferences().edit().putString("ANNOUNCEMENT", annoucement).apply();
    }

    public static String getAnnouncement() {
        return MyApplication.getDefaultSharedPreferences().getString("ANNOUNCEMENT", "");
    }


    /**
     * Sets the in-memory UUID and logs it at debug level.
     */
    public static void setUUID(String UUID) {
        Globals.UUID = UUID;
        Log.d(TAG, "UUID = " + UUID);
    }

    public static String getUUID() {
        return UUID;
    }

    /**
     * Location values are stored as strings, and the getters give "" when never set.
     */
    public static void setLocationAddress(String full_address) {
        MyApplication.getDefaultSharedPreferences().edit().putString("LOCATION_ADDRESS", full_address).apply();
    }

    public static String getLocationAddress() {
        return MyApplication.getDefaultSharedPreferences().getString("LOCATION_ADDRESS", "");
    }

    /**
     * Latitude and longitude are written in two separate edits, each applied on its own.
     */
    public static void setLocation(String latitude, String longitude) {

        SharedPreferences appSharedPrefs = MyApplication.getDefaultSharedPreferences();
        appSharedPrefs.edit().putString("latitude", latitude).apply();
        appSharedPrefs.edit().putString("longitude", longitude).apply();

    }

    public static String getLocationLatitude() {
        return MyApplication.getDefaultSharedPreferences().getString("latitude", "");
    }

    public static String getLocationLongitude() {
        return MyApplication.getDefaultSharedPreferences().getString("longitude", "");
    }


    /**
     * An empty UID is used in this file to mean no signed-in user; the point animations return
     * early when it is empty.
     */
    public static String getFirebaseUID() {
        return MyApplication.getDefaultSharedPreferences().getString("FIREBASE_UID", "");
    }

    /**
     * Saving a new UID also calls MyFirebaseInstanceIDService.updateFCMToken(null), so each
     * sign-in change refreshes the token.
     */
    public static void setFirebaseUID(String firebaseUID) {
        MyApplication.getDefaultSharedPreferences().edit().putString("FIREBASE_UID", firebaseUID).apply();
        MyFirebaseInstanceIDService.updateFCMToken(null);
    }

    /**
     * Defaults to "Guest" when no name has been stored.
     */
    public static String getUserDSPName() {
        return MyApplication.getDefaultSharedPreferences().getString("USER_DSPNAME", "Guest");
    }

    public static void setUserDSPName(String dspName) {
        MyApplication.getDefaultSharedPreferences().edit().putString("USER_DSPNAME", dspName).apply();
    }

    public static String getUserProfileImg() {
        return MyApplication.getDefaultSharedPreferences().getString("USER_PROFILE_IMG", "");
    }

    public static void setUserProfileImg(String userProfile) {
        MyApplication.getDefaultSharedPreferences().edit().putString("USER_PROFILE_IMG", userProfile).apply();
    }

    /**
     * Reads points as a long. If the stored value has another type, getLong throws and the value
     * is read again as an int. If that fails too, the result stays 0. setUserCurrentPoint always
     * writes a long.
     */
    public static long getUserCurrentPoint() {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        long point = 0L;
        try {
            point = appSharePrefs.getLong("USER_PROFILE_CURRENT_POINT", 0L);
        } catch (Exception e) {
            try {
                point = Long.parseLong(String.valueOf(appSharePrefs.getInt("USER_PROFILE_CURRENT_POINT", 0)));
            } catch (Exception e1) {
                Log.d(TAG, e1.getMessage());
            }

        }
        return point;
    }

    /**
     * Marks a caller-chosen key as true; nothing here clears it, and getDocActExist gives false
     * for keys never set.
     */
    public static void setDocActExist(String key) {
        MyApplication.getDefaultSharedPreferences().edit().putBoolean(key, true).apply();
    }

    public static boolean getDocActExist(String key) {
        return MyApplication.getDefaultSharedPreferences().getBoolean(key, false);
    }

    public static void setUserCurrentPoint(long userCurrentPoint) {
        MyApplication.getDefaultSharedPreferences().edit().putLong("USER_PROFILE_CURRENT_POINT", userCurrentPoint).apply();
    }

    public static String getSignInProviderID() {
        return MyApplication.getDefaultSharedPreferences().getString("SIGNIN_PROVIDER_ID", "");
    }

    public static void setSignInProviderID(String providerID) {
        MyApplication.getDefaultSharedPreferences().edit().putString("SIGNIN_PROVIDER_ID", providerID).apply();
    }

    /**
     * Permission request codes, in the 100 range, separate from the activity request codes below.
     */
    public static final int REQUEST_CODE_ASK_PERM_SHARE = 100;
    public static final int REQUEST_CODE_ASK_PERM_CAMERA = 101;

    /**
     * Stored as the string "1" or "0"; an unset or any other value reads as false.
     */
    public static Boolean getAlreadyShowInstruction() {
        SharedPreferences appSharedPreferences = MyApplication.getDefaultSharedPreferences();
        String alreadyShowInstruction = appSharedPreferences.getString("ALREADY_SHOW_INSTRUCTION", "");
        if (!alreadyShowInstruction.isEmpty()) {
            if (alreadyShowInstruction.equals("1"))
                return true;
            else
                return false;
        }
        return false;
    }

    public static void setAlreadyShowInstruction(Boolean alreadyShow) {
        SharedPreferences appSharedPreferences = MyApplication.getDefaultSharedPreferences();
        appSharedPreferences.edit().putString("ALREADY_SHOW_INSTRUCTION", alreadyShow ? "1" : "0").apply();
    }

    /**
     * Account values below are strings under fixed keys, and each getter gives "" when nothing was
     * stored.
     */
    public static String getEmail() {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        String email = appSharePrefs.getString("EMAIL", "");
        return email;
    }

    public static void setEmail(String email) {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        appSharePrefs.edit().putString("EMAIL", email).apply();
    }

    public static String getPassword() {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        String password = appSharePrefs.getString("PASSWORD", "");
        return password;
    }

    public static void setPassword(String password) {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        appSharePrefs.edit().putString("PASSWORD", password).apply();
    }

    public static String getGoogleIdToken() {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        String googleIdToken = appSharePrefs.getString("GOOGLE_ID_TOKEN", "");
        return googleIdToken;
    }

    public static void setGoogleIdToken(String googleIdToken) {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        appSharePrefs.edit().putString("GOOGLE_ID_TOKEN", googleIdToken).apply();
    }

    public static String getTwtAuthToken() {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        String twtAuthToken = appSharePrefs.getString("TWT_AUTH_TOKEN", "");
        return twtAuthToken;
    }

    public static void setTwtAuthToken(String twtAuthToken) {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        appSharePrefs.edit().putString("TWT_AUTH_TOKEN", twtAuthToken).apply();
    }

    public static String getTwtAuthTokenSecret() {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        String twtAuthTokenSecret = appSharePrefs.getString("TWT_AUTH_TOKEN_SECRET", "");
        return twtAuthTokenSecret;
    }

    public static void setTwtAuthTokenSecret(String twtAuthTokenSecret) {
        SharedPreferences appSharePrefs = MyApplication.getDefaultSharedPreferences();
        appSharePrefs.edit().putString("TWT_AUTH_TOKEN_SECRET", twtAuthTokenSecret).apply();
    }

    /**
     * Created lazily by the first googleLogout call and then reused by later calls.
     */
    public static GoogleApiClient mGoogleApiClient = null;

    /**
     * Builds the Google client on first use, connects it and registers a callback. On connection
     * it signs out of Firebase through MyFirebaseDBUtil and then, while still connected, out of
     * Google Sign-In. A callback is registered on every call, so repeated calls add more callbacks
     * to the shared client.
     */
    public static void googleLogout(Activity act) {
        if (mGoogleApiClient == null) {
            // Configure Google Sign In
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(act.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(act)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }

        mGoogleApiClient.connect();

        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                MyFirebaseDBUtil.INSTANCE.signOut();

                if (mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    if (status.isSuccess())
                                        Log.d(TAG, "User Logged out");
                                }
                            });
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                Log.d(TAG, "Google API Client Connection Suspended");
            }
        });
    }

    /**
     * Gets the download URL string of the uploaded image after a successful upload.
     */
    public interface UploadCallback {
        void uploadCompleted(String img_url);
    }

    /**
     * Shows the working bar, resizes the image and writes it back over the same file. It then
     * uploads it to users/<uid>/img_<prefix>_<yyyyMMddHHmmss>.jpg. On success it deletes the old
     * image, if a URL was given, passes the new URL to the callback and hides the bar. On failure
     * it hides the bar and shows a toast.
     */
    public static void uploadImageToFirebase(final Activity act, String imgFilePath, String img_url_for_delete, final int resize, final String namePrefix, final UploadCallback uploadCallback) {

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();

        if (act instanceof CommonAppInterface)
            ((CommonAppInterface) act).showWorkingBar();

        // A failed resize is only logged, and the file is then uploaded as it was.
        try {
            Bitmap decodeUri = Utils.decodeUri(act, Uri.fromFile(new File(imgFilePath)), resize);
            File imgFile = new File(imgFilePath);
            Utils.writeBitmapToFile(decodeUri, imgFile);
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // The path uses the stored Firebase UID, so this must run after setFirebaseUID; the
        // second-level timestamp keeps names apart between uploads.
        final StorageReference ref = storageRef.child("users/" + getFirebaseUID() + "/img_" + namePrefix + "_" + sdf.format(new Date()) + ".jpg");

        final Uri uri = Uri.fromFile(new File(imgFilePath));

        UploadTask uploadTask = ref.putFile(uri);

        final String finalImg_url_for_delete = img_url_for_delete;
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // The old image is deleted only after the new upload succeeds, and the delete
                // result is not awaited before the callback runs.
                if (finalImg_url_for_delete != null) {
                    // Delete Old Image
                    FirebaseStorage storage = FirebaseStorage.getInstance();
                    StorageReference imageRef = storage.getReferenceFromUrl(finalImg_url_for_delete);
                    imageRef.delete();
                }

                Uri downloadUrl = taskSnapshot.getDownloadUrl();

                uploadCallback.uploadCompleted(downloadUrl.toString());

                if (act instanceof CommonAppInterface)
                    ((CommonAppInterface) act).hideWorkingBar();
            }
        }) .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (act instanceof CommonAppInterface)
                    ((CommonAppInterface) act).hideWorkingBar();

                Toast.makeText(act, "ไม่สามารถอัพโหลดรูปได้", Toast.LENGTH_LONG).show();

            }
        });
    }


    /**
     * Parses with the default locale and gives null when the text does not match the pattern.
     */
    public static Date getDateFromString(String dateAsString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date;
        try {
            date = dateFormat.parse(dateAsString);
        } catch (Exception e) {
            date = null;
        }

        return date;
    }

    /**
     * Gives "" when formatting throws, e.g. for a null date or a bad pattern.
     */
    public static String getStringFormatFromDate(Date date, String pattern) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            return formatter.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same pattern the reward Gson builders use for dates.
     */
    public static String getDateFormat() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    /**
     * Turns plain text into HTML so its layout survives: newlines become <br>, tabs become four
     * spaces and each pair of spaces becomes two &nbsp;. Tabs are replaced first, so "a\tb" ends
     * as "a&nbsp;&nbsp;&nbsp;&nbsp;b". A run of three spaces keeps its last space, which HTML may
     * collapse. Null input gives empty text.
     */
    public static Spanned formatHtmlMessage(String strMessage) {

        String htmlMessage = (strMessage == null) ? "" : strMessage;
        htmlMessage = htmlMessage.replace("\n", "<br>\n");
        htmlMessage = htmlMessage.replace("\t", "    ");
        htmlMessage = htmlMessage.replace("  ", "&nbsp;&nbsp;");
        // From API 24 the compact mode with div line-break separation is used; older versions use
        // the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV);
        } else {
            return Html.fromHtml(htmlMessage);
        }
    }

    /**
     * Builds "name  message" HTML with the name in green. Both parts are HTML-escaped before they
     * go into the markup, and the result goes through formatHtmlMessage. It changes
     * comment.message in place when it collapses a short message, so the caller's object keeps the
     * shortened text. Any exception gives empty text.
     */
    public static Spanned formatHtmlCommentMessage(CommentItem comment) {
        String htmlMessage;
        try {
            // Collapse short messages that are split into many lines
            if (comment.message.length() < 200 && comment.message.split("[\n\t]|(.\n)").length > 5) {
                comment.message = comment.message.replaceAll("[\n\t]|(.\n)", "");
            }
            // Only plain-text messages show their text
            htmlMessage = "<font color='#4a8801'>"
                    + (comment.dsp_name == null ? null : TextUtils.htmlEncode(comment.dsp_name))
                    + "</font> &nbsp; "
                    + (comment.message_type == CommentItem.COMMENT_TYPE_TEXT ? TextUtils.htmlEncode(comment.message) : "");
        } catch (Exception e) {
            Log.e(TAG, "formatHtmlCommentMessage " + e.getMessage());
            htmlMessage = "";
        }
        return formatHtmlMessage(htmlMessage);
    }

    /**
     * Width limit from device class and VM memory class. A null activity gives 160. A tablet with
     * more than 128 gives 640. A phone with 48 or less gives 160. Everything else gives 360,
     * including tablets with 128 or less.
     */
    public static int maxCoverImageWidth(Activity act) {
        if (act == null)
            return 160;

        int memoryClass = Utils.getVmMemorySizeClass(act);
        if (Utils.isTablet(act)) {
            if (memoryClass > 128)
                return 640;
        } else if (memoryClass <= 48) {
            return 160;
        }
        return 360;
    }

    /**
     * Shows a point banner in the app bar for 3.6 seconds, then fades it out. It returns early
     * with no signed-in UID, an invalid activity or a point count of zero or below. On
     * TopicPageActivity the toolbar is hidden during the banner and comes back afterwards only in
     * portrait.
     */
    public static void showAnimatePointReceived(final Activity act, int point) {
        if (getFirebaseUID().isEmpty())
            return;
        if (!isActivityValid(act))
            return;
        if (point <= 0)
            return;

        final AQuery aq = new AQuery(act);
        // The escaped text wraps the amount formatted by Utils.formatDecimal.
        String strPointReceived = "\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e04\u0e30\u0e41\u0e19\u0e19 " + Utils.formatDecimal(point)
                + " \u0e04\u0e30\u0e41\u0e19\u0e19";
        aq.id(R.id.text_app_bar_reward_point).typeface(MyApplication.FONT_MAIN_BOLD);
        if (act instanceof TopicPageActivity)
            aq.id(R.id.toolbar).gone();

        aq.id(R.id.text_app_bar_reward_point)
                .background(R.color.black)
                .textColorId(R.color.color_reward_bg_green);
        aq.id(R.id.text_app_bar_reward_point)
                .animate(R.anim.anim_bounce_down)
                .text(strPointReceived)
                .visible();

        // Handler() takes the calling thread's Looper, so this must be called on a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                aq.id(R.id.text_app_bar_reward_point).animate(android.R.anim.fade_out).gone();
                if (act instanceof TopicPageActivity && Utils.getScreenOrientation(act).contains("portrait"))
                    aq.id(R.id.toolbar).visible();
            }
        }, 3600L);
    }

    /**
     * Like showAnimatePointReceived, but it needs 0 <= oldPoints <= newPoints and shows the new
     * total on a different background. After the delay it also writes the total into
     * text_act_current_point. Equal old and new values still animate.
     */
    public static void showAnimateRewardPoints(final Activity act, long oldPoints, long newPoints) {
        if (getFirebaseUID().isEmpty())
            return;
        if (!isActivityValid(act))
            return;
        // Negative values or a drop in points skip the animation, e.g. old 150 and new 100 show
        // nothing.
        if (oldPoints < 0L || newPoints < 0L || oldPoints > newPoints)
            return;

        final AQuery aq = new AQuery(act);
        String strPointReceived = "\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e04\u0e30\u0e41\u0e19\u0e19 "
                + Utils.formatDecimal(newPoints - oldPoints) + " \u0e04\u0e30\u0e41\u0e19\u0e19";
        final String strNewTotalPoints = "\u0e04\u0e30\u0e41\u0e19\u0e19\u0e1b\u0e31\u0e08\u0e08\u0e38\u0e1a\u0e31\u0e19 "
                + Utils.formatDecimal(newPoints) + " \u0e04\u0e30\u0e41\u0e19\u0e19";
        aq.id(R.id.text_app_bar_reward_point).typeface(MyApplication.FONT_MAIN_BOLD);
        if (act instanceof TopicPageActivity)
            aq.id(R.id.toolbar).gone();

        aq.id(R.id.text_app_bar_reward_point)
                .background(R.drawable.bg_act_total_point)
                .textColorId(R.color.black);
        aq.id(R.id.text_app_bar_reward_point)
                .animate(R.anim.anim_bounce_down)
                .text(strNewTotalPoints)
                .visible();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                aq.id(R.id.text_app_bar_reward_point).animate(android.R.anim.fade_out).gone();
                aq.id(R.id.text_act_current_point).text(strNewTotalPoints);
                if (act instanceof TopicPageActivity && Utils.getScreenOrientation(act).contains("portrait"))
                    aq.id(R.id.toolbar).visible();
            }
        }, 3600L);
    }


    public static final boolean ENABLE_FEATURE_SUGGESTED_COMMUNITY_ON_APPBAR = true;
    public static final boolean ENABLE_FEATURE_REWARD_CATEGOTY = false;
    public static final boolean ENABLE_FEATURE_COMMUNITY_INFO_INVITE_POST_SHARE = false;
    public static final boolean DEBUG_FEED_HOME_ADVERTISE = false;  // For Debug Advertise at Home Page
    public static final boolean DEBUG_FEED_PROGRAM_ADVERTISE = false;
    public static final boolean DEBUG_FEED_REWARD = false;
    public static final boolean ENABLE_FEATURE_ADS_ON_TOPIC_PAGE = true;
    public static final boolean ENABLE_FEATURE_ADD_COMMUNITY = false;

    /**
     * Not final, so it can be changed at runtime.
     */
    public static boolean ENABLE_FEATURE_UNDO_REMINDER = true;
    /**
     * Reminder refresh interval in minutes.
     */
    public static int AUTO_REFRESH_REMINDER_DURATION_MINS = 60;
    public static final boolean ENABLE_FEATURE_REWARD_LIKE_SHARE = false;
    public static final boolean ENABLE_COMMENT_WITH_STICKER = true;
    public static final boolean ENABLE_FEATURE_REWARD_TERMS = true;
    public static final boolean ENABLE_FEED_CARD_SHOW_COMMENT = false;
    
    /**
     * Also the default text that shareContent(Context, ArrayList) sends.
     */
    public static final String URL_APP_PLAY_STORE = "https://play.google.com/store/apps/details?id=net.evvotec.app.tcapp";

    /**
     * Intent extra keys; sender and receiver must use the same strings.
     */
    public static final String EXTRA_TOPIC_TITLE = "EXTRA_TOPIC_TITLE";
    public static final String EXTRA_TOPIC_POST_ID = "EXTRA_TOPIC_POST_ID";
    public static final String EXTRA_TOPIC_OBJECT = "EXTRA_TOPIC_OBJECT";
    public static final String EXTRA_TOPIC_SHOW_KEYBOARD = "EXTRA_TOPIC_SHOW_KEYBOARD";
    public static final String EXTRA_TOPIC_SOURCE = "EXTRA_TOPIC_SOURCE";
    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String EXTRA_EPISODE_ID = "EXTRA_EPISODE_ID";
    public static final String EXTRA_PROGRAM_ID = "EXTRA_PROGRAM_ID";
    public static final String EXTRA_PROGRAM_TYPE_ID = "EXTRA_PROGRAM_TYPE_ID";

    public static final String EXTRA_COMMUNITY_ITEM = "CommunityItem";
    public static final String EXTRA_COMMUNITY_NAME = "EXTRA_COMMUNITY_NAME";
    public static final String EXTRA_COMMUNITY_MEMBER_COUNT = "EXTRA_COMMUNITY_MEMBER_COUNT";
    public static final String EXTRA_USER_DISPLAY_NAME = "EXTRA_USER_DISPLAY_NAME";
    public static final String EXTRA_USER_PHOTO_URI = "EXTRA_USER_PHOTO_URI";

    public static final String EXTRA_TOPIC_FROM_FCM_NOTIFY = "EXTRA_TOPIC_FROM_FCM_NOTIFY";
    public static final String EXTRA_TOPIC_FROM_REMINDER_NOTIFY = "EXTRA_TOPIC_FROM_REMINDER_NOTIFY";
    public static final String EXTRA_DAY_OF_MONTH = "EXTRA_DAY_OF_MONTH";

    public static final String EXTRA_REWARD_OBJECT = "EXTRA_REWARD_OBJECT";
    public static final String EXTRA_REWARD_TITLE = "EXTRA_REWARD_TITLE";
    public static final String EXTRA_REWARD_ID = "EXTRA_REWARD_ID";


    /**
     * Result codes use the 2000 range and request codes the 1000 range, so the two kinds are easy
     * to tell apart in onActivityResult.
     */
    public static final int RESULT_CLOSE_ALL = 2000;

    public static final String EXTRA_SHOW_SUGGEST_COMMUNITY = "EXTRA_SHOW_SUGGEST_COMMUNITY";
    public static final int REQUEST_CHANGE_PASSWORD = 1004;
    public static final int RESULT_CODE_TVGUIDE_SELECT_CHANNEL = 2005;
    public static final int RESULT_CODE_REWARD_REDEEM_SUCCESS = 2006;
    public static final int RESULT_CODE_SHORT_DURATION = 2007;

    public static final int REQUEST_REWARD_CODE = 1015;



    public static final boolean ENABLE_L2_NEED_LOGIN = false;
    public static final boolean ENABLE_MENU_LOGIN = true;
    public static final boolean ENABLE_FEATURE_SEARCH = true;
    public static boolean ENABLE_FEATURE_REWARD = true;

    /**
     * Server host and endpoint constants.
     */
    public static final String SERVER_EVVOTEC_VLB_NAME = "lb.tvapp.example";
    public static final String SERVER_EVVOTEC_VLB_IP = "203.0.113.10";
    public static final String URL_JARVIS_SERVER = "https://api.tvapp.example/";
    public static final String URL_DEFAULT_PROFILE_AVATAR_IMAGE = "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_PROJECT.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";

    public static final int RESULT_SHOW_LOGIN_PAGE = 2001;
    public static final int RESULT_SHOW_MAIN_PAGE = 2002;
    public static final int RESULT_SHOW_COMMUNITY_LIST = 2003;
    public static final int RESULT_UPDATE_REMINDER = 2004;

    public static final int REQUEST_WELCOME_GUIDE = 1000;
    public static final int REQUEST_LOGIN = 1001;
    public static final int REQUEST_REGISTER = 1002;
    public static final int REQUEST_UPDATE_PROFILE = 1003;

    public static final int REQUEST_PROFILE = 1003;
    public static final int REQUEST_MEDIA_PLAYER = 1005;
    public static final int REQUEST_COMMUNITY = 1006;
    public static final int REQUEST_YOUR_COMMUNITY = 1007;
    public static final int REQUEST_TOPIC_PAGE = 1008;
    public static final int REQUEST_TVGUIDE = 1009;
    public static final int REQUEST_REMINDER = 1010;
    public static final int REQUEST_BROADLINK = 1011;
    public static final int REQUEST_REWARD = 1012;
    public static final int REQUEST_REWARD_ACT = 1013;
    public static final int REQUEST_REWARD_SHIPMENT = 1014;
    public static final int REQUEST_GOOGLE_PLAY_SERVICE = 1200;


    /**
     * Mutable flag shared through this class by whatever code sets and reads it.
     */
    public static Boolean waiting_for_reminder_upgrade = false;

    /**
     * The one adapter whose ad video stopCurrentAdsVideo stops; it is replaced each time
     * setCurrentAdvertiseAdapter runs.
     */
    private static AdvertiseAdapter mCurrentAdvertiseAdapter;
    public static void setCurrentAdvertiseAdapter(AdvertiseAdapter currentAdvertiseAdapter) {
        Globals.mCurrentAdvertiseAdapter = currentAdvertiseAdapter;
    }

    /**
     * Does nothing when no adapter has been set.
     */
    public static void stopCurrentAdsVideo() {
        if (mCurrentAdvertiseAdapter == null)
            return;

        mCurrentAdvertiseAdapter.stopAdsVideo();
    }

    /**
     * Changes the set-top box to a named channel. Without a ready remote profile it offers to open
     * audience info. Otherwise a found BroadLink device sends the number, or the device's own IR
     * does. With no IR module and no jack it shows an alert and stops. After sending it shows a
     * toast and logs an analytics event.
     */
    public static void doRemoteClickForChannel(@NonNull final Activity act,
                                               @NonNull String channelName,
                                               @NonNull String rcCategory,
                                               @NonNull String rcAction,
                                               @NonNull String rcLabel,
                                               @NonNull String screenName) {
        // Returns quietly for a null activity or an empty channel name, despite the NonNull
        // annotations.
        if (act == null || TextUtils.isEmpty(channelName)) {
            return;
        }

        BLRemote broadlinkRemote = BLRemote.Companion.getInstant(act);
        final TCRemote tcRemote = TCRemote.Companion.getInstant(act);
        if (!tcRemote.isReadyProfile()) {
            new AlertDialog.Builder(act)
                    .setMessage(R.string.ErrorNoRemoteControl)
                    .setPositiveButton(R.string.btn_set_profile, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Globals.startAudienceInfoActivity(act);
                        }
                    })
                    .setNegativeButton(R.string.Dlg_LATER, null)
                    .create()
                    .show();
            return;
        }

        // Use remote control to change channel by set-box IR
        int chNumber = tcRemote.getChNumberWithChName(channelName);

        if (broadlinkRemote.foundDefaultDevice()) {

            broadlinkRemote.transmitIrCodeChNumber(Integer.toString(chNumber));
        } else {

            // The IR type is compared with the exact string "No_IR"; a plugged jack is enough to
            // allow sending even without an IR module.
            if (tcRemote.getIRType().equals("No_IR") && !tcRemote.getHasJack()) {
                int strNoIR = net.evvotec.app.tcapp.R.string.alert_no_ir_module;
                // hasDefaultDevice means a BroadLink device is set up but not found now, so the
                // alert asks for Wi-Fi instead of saying no IR module.
                if (broadlinkRemote.hasDefaultDevice()) {
                    strNoIR = R.string.alert_no_ir_module_broadlink_need_wifi;
                }

                new AlertDialog.Builder(act)
                        .setMessage(strNoIR)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
                return;
            } else {
                // Infrared
                tcRemote.infraredTransmitChNumber(Integer.toString(chNumber));
            }
        }

        String msgToShow = act.getString(R.string.toast_change_to_channel)
                + " " + channelName + " (กล่อง " + tcRemote.getCurrentActiveStbName() + ")";

        Toast.makeText(act, msgToShow, Toast.LENGTH_SHORT).show();

        TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(act);
        String rc_action = act.getResources().getString(R.string.rc_action_channel);

        // Force ui_type follow current orientation.
        int currentMode = MyApplication.getCurrentOrientationMode();
        // Both inverted orientations count as upside down; the value is stored on tcRemote before
        // ui_type reads it back, so the event matches the current screen.
        boolean isUpsideDown = currentMode == MyApplication.ORIENTATION_PORTRAIT_INVERTED || currentMode == MyApplication.ORIENTATION_LANDSCAPE_INVERTED;
        tcRemote.setUpSideDown(isUpsideDown);

        String ui_type = tcRemote.isUpSideDown() ? "UpSideDownView_Yes" : "UpSideDownView_No";
        String rcRemoteName = "BroadLink";
        // Looking up the device type can throw, and then the label stays just "BroadLink".
        try {
            if (broadlinkRemote.foundDefaultDevice()) {

                int type = broadlinkRemote.getDefaultDevice().getType();
                rcRemoteName = "BroadLink " + BLRemote.Companion.getDeviceNameByType(type);
            }
        } catch (Exception ignored) {
        }


        // The event names the BroadLink model when one was used, otherwise the IR type string,
        // e.g. "No_IR" when the jack was used.
        String remoteName = broadlinkRemote.foundDefaultDevice() ?
                rcRemoteName : tcRemote.getIRType();

        // The second label is "number,name", e.g. 33 and "X" give "33,X". The third is "box,dish
        // type,remote,ui_type".
        tcAnalytic.sendEvents(screenName,
                rc_action,
                chNumber + "," + channelName,
                tcRemote.getCurrentActiveStbName()
                        + "," + tcRemote.getCurrentDishTypeName()
                        + "," + remoteName + "," + ui_type,
                channelName,
                rcCategory,
                rcAction,
                rcLabel,
                0);
    }



    /**
     * Subscribes to each topic in order; an empty list does nothing.
     */
    public static void subscribeFcmTopics(String[] topicList) {

        MyFirebaseDBUtil myFirebaseDBUtil = MyFirebaseDBUtil.INSTANCE;
        for (String topic : topicList) {
            myFirebaseDBUtil.subscribeToTopic(topic);
        }
    }

    public static void subscribeFcmTopics(ArrayList<String> topicList) {

        MyFirebaseDBUtil myFirebaseDBUtil = MyFirebaseDBUtil.INSTANCE;
        for (String topic : topicList) {
            myFirebaseDBUtil.subscribeToTopic(topic);
        }
    }

    /**
     * Unsubscribe twin of subscribeFcmTopics, with the same array and list overloads.
     */
    public static void unsubscribeFcmTopics(String[] topicList) {

        MyFirebaseDBUtil myFirebaseDBUtil = MyFirebaseDBUtil.INSTANCE;
        for (String topic : topicList) {
            myFirebaseDBUtil.unsubscribeFromTopic(topic);
        }
    }

    public static void unsubscribeFcmTopics(ArrayList<String> topicList) {

        MyFirebaseDBUtil myFirebaseDBUtil = MyFirebaseDBUtil.INSTANCE;
        for (String topic : topicList) {
            myFirebaseDBUtil.unsubscribeFromTopic(topic);
        }
    }

    /**
     * A device without the touchscreen feature is treated as a TV; isChromeCastAvailable uses this
     * to turn Chromecast off on such devices.
     */
    public static boolean isTVDevice(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * OK-only dialog; a null listener just dismisses it.
     */
    public static void showMessageOK(Context mContext, int message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .create()
                .show();
    }

    public static void showMessageOKCancel(Context mContext, int message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Returns true and shows a dialog offering the Play services settings when the error text
     * holds the exact Firebase-auth-unavailable message; any other text, null or empty, returns
     * false.
     */
    public static boolean checkNotifyClearCacheGooglePlayServices(final Context context, String strMsg) {
        if (TextUtils.isEmpty(strMsg))
            return false;

        if (strMsg.contains("InternalFirebaseAuth.FIREBASE_AUTH_API is not available on this device")) {
            showMessageOKCancel(context, R.string.msg_FIREBASE_AUTH_API_not_available, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Globals.openGooglePlayServicesSetting(context);
                    dialog.dismiss();
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Opens the system app details page for Google Play services, not for this app.
     */
    public static void openGooglePlayServicesSetting(Context context) {
        // Open the specific App Info page:
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", "com.google.android.gms", null));
        context.startActivity(intent);
    }

    /**
     * Only ConnectionResult.SUCCESS counts; a result that needs an update or is disabled is
     * reported as unavailable.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);

        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Sends the analytics screen name for a tab. The EPG tab uses the multiview name on large
     * tablets, and an index not listed sends nothing.
     */
    public static void doSendScreen(Activity act, int tabIndex) {
        TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(act);
        switch (tabIndex) {
            case TAB_PAGE_INDEX_HOME:
                tcAnalytic.sendScreens(act.getString(R.string.screen_home));
                break;
            case TAB_PAGE_INDEX_COMMUNITY:
                tcAnalytic.sendScreens(act.getString(R.string.screen_community));
                break;
            case TAB_PAGE_INDEX_LIVE:
                tcAnalytic.sendScreens(act.getString(R.string.screen_live));
                break;
            case TAB_PAGE_INDEX_EPG:
                String strScreen = act.getString(R.string.screen_tvguide);
                if (Utils.isTabletLarge(act)) {
                    strScreen = act.getString(R.string.screen_tvguide_multiview);
                }
                tcAnalytic.sendScreens(strScreen);
                break;
            case TAB_PAGE_INDEX_REMOTE:
                tcAnalytic.sendScreens(act.getString(R.string.screen_remote));
                break;
        }
    }
}
