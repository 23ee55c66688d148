/*
 * Holds the media library's process-wide settings in static fields and builds the network pieces
 * the player uses. Initialize stores the context, starts a background refresh of the capability
 * list and picks the OkHttp client. Most other getters read SharedPreferences through that stored
 * context, and fall back to defaults or a not-initialized message when it is missing. The refresh
 * compares a remote checksum with the stored one and downloads and stores the XML only when they
 * differ. It then always reloads the stored XML into mXmlCapabilityList on the UI thread. Server
 * URLs are built from the MCB server name, and every HTTP data source factory uses one fixed user
 * agent.
 */
package net.evvotec.lib.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.androidquery.util.XmlDom;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evvotec.lib.media.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public class FrameworkManager {
    public static final String TAG = "FrameworkManager";
    public static final boolean DEBUG_MODE = false;

    private static final String URL_CAP_MD5 = "http://updates.example/tcplayer/capability.md5";
    private static final String URL_CAP_XML = "http://updates.example/tcplayer/capability.xml";

    public static final String PREF_CAPABILITY_MD5 = "CAPABILITY_MD5";
    public static final String PREF_CAPABILITY_XML = "CAPABILITY_XML";
    public static final String PREF_CAPABILITY_LAST_UPDATE = "CAPABILITY_LAST_UPDATE";
    public static final String FORMAT_CAPABILITY_DATETIME = "dd-MM-yyyy hh:mm:ss";

    public static final String CONTENT_TYPE_VIDEO_M3U8 = "application/x-mpegurl";
    public static final String CONTENT_TYPE_AUDIO_M3U8 = "audio/x-mpegurl";
    public static final String CONTENT_TYPE_M3U8 = "application/vnd.apple.mpegurl";

    public static final String ERROR_NOT_INITIALIZED = ">ERROR!! Media Framework Not Initialized";

    /**
     * Built once at class load with the device's Android release, so it stays the same for the
     * life of the process; getUserAgent returns it for every HTTP data source factory built here.
     */
    public static final String HTTP_USER_AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE
            + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1 ExoPlayerLib/2.6.1";

    /**
     * Server name and IP start empty and are set only by setServerMcbProtocol or the deprecated
     * Initialize overload.
     */
    private static String mMcbStreamingServerName = "";
    private static String mMcbStreamingServerIP = "";
    private static boolean bForceUseProtocolVLB;

    /**
     * Null until the first refresh task's onPostExecute loads it; each later successful reload
     * replaces it.
     */
    private static XmlDom mXmlCapabilityList;

    /**
     * Set by Initialize; the preference getters, the version getters and buildDataSourceFactory
     * all depend on it.
     */
    private static Context mContext;
    private static OkHttpClient mOkHttpClient;

    public static final int DURATION_M3U8_CHUNK_SECS = 6;
    private static boolean mForceTabletUsePortraitLayout = false;
    private static boolean mForceUseLargeTablet = true;
    private static boolean mEnableRotateOnLargeTablet = false;
    private static boolean mUseZoomFullView = true;
    public static final boolean ENABLE_RESUME_PAUSED_TIMESHIFT_LAST_DATETIME = true;

    /**
     * The capability list's address: on its own host, or under the root that the app's server
     * setting (system property "tcapp.server.url") names.
     */
    private static String serverUrl(String url) {
        String root = System.getProperty("tcapp.server.url");
        // An unset or empty property keeps the built-in address. Otherwise the built-in host
        // prefix is replaced by root, with a slash added when root lacks one so the path part
        // still joins correctly.
        return root == null || root.isEmpty() ? url : url.replace("http://updates.example/", root.endsWith("/") ? root : root + "/");
    }

    /**
     * Runs the checksum check and the download on a worker thread, then reloads the cached list on
     * the UI thread in onPostExecute.
     */
    private static class UpdateCapAsync extends AsyncTask<Void, Integer, Void> {
        /**
         * Set only after the new XML and checksum have been queued for saving; onPostExecute reads
         * it just to choose a log message.
         */
        private Boolean bFoundNewUpdate = false;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL onlineMd5 = new URL(serverUrl(URL_CAP_MD5));
                BufferedReader in = new BufferedReader(new InputStreamReader(onlineMd5.openStream()));
                // Only the first line of the remote checksum file counts. The stored value
                // defaults to empty on the first run, so any non-empty remote value triggers a
                // download.
                String md5 = in.readLine();
                in.close();

                SharedPreferences prefs = getSharedPreferences();
                String curMd5 = prefs.getString(PREF_CAPABILITY_MD5, "");
                // If the remote file is empty, readLine returns null and String.compareTo throws;
                // the outer catch logs it and nothing is downloaded.
                if (curMd5.compareTo(md5) != 0) {
                    try {
                        URL onlineXML = new URL(serverUrl(URL_CAP_XML));
                        BufferedReader in2 = new BufferedReader(new InputStreamReader(onlineXML.openStream()));
                        String line;
                        StringBuilder text = new StringBuilder();
                        while ((line = in2.readLine()) != null) {
                            // Lines are appended with no separator, so the stored XML has its line
                            // breaks removed.
                            text.append(line);
                        }
                        in2.close();

                        String strLastUpdate;
                        SimpleDateFormat df = new SimpleDateFormat(FORMAT_CAPABILITY_DATETIME, Locale.US);
                        strLastUpdate = df.format(new Date());

                        // XML, checksum and timestamp go in one edit so they are saved together.
                        // Because the checksum is written only after the XML has arrived, a failed
                        // download keeps the old checksum, and the next Initialize tries again.
                        prefs.edit()
                                .putString(PREF_CAPABILITY_XML, text.toString())
                                .putString(PREF_CAPABILITY_MD5, md5)
                                .putString(PREF_CAPABILITY_LAST_UPDATE, strLastUpdate)
                                .apply();
                        this.bFoundNewUpdate = true;
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.v(TAG, "Capability Last Update : " + getSharedPreferences().getString(PREF_CAPABILITY_LAST_UPDATE, ""));
            if (this.bFoundNewUpdate) {
                Log.v(TAG, "Found new capability list");
            } else {
                Log.v(TAG, "Not found new capability list");
            }
            // Runs whether or not anything was downloaded, so a list stored earlier is still
            // loaded when the network check fails.
            loadPrefCapabilityList();
        }
    }

    public static void Initialize(Context context) {
        Initialize(context, null);
    }

    /**
     * mContext must be set before the task starts, because its background work reads preferences
     * through it. AsyncTask.execute has to be called on the main thread, so this method must be
     * too.
     */
    public static void Initialize(Context context, OkHttpClient okHttpClient) {
        mContext = context;
        updateCapabilityList();
        // A null argument falls back to the client that AQUtility.clientHTTP supplies.
        mOkHttpClient = (okHttpClient != null) ? okHttpClient : AQUtility.clientHTTP();
    }

    /**
     * Behaves like Initialize(context) followed by setServerMcbProtocol.
     */
    @Deprecated
    public static void Initialize(Context context, String strMcbSeverName, String strMcbServerIP) {
        Initialize(context);
        mMcbStreamingServerIP = strMcbServerIP;
        mMcbStreamingServerName = strMcbSeverName;
    }

    /**
     * Sets the MCB streaming server name and IP.
     */
    public static void setServerMcbProtocol(String strMcbSeverName, String strMcbServerIP) {
        mMcbStreamingServerIP = strMcbServerIP;
        mMcbStreamingServerName = strMcbSeverName;
    }

    public static void setForceUseProtocolVLB(boolean bParam) {
        bForceUseProtocolVLB = bParam;
    }

    public static boolean getForceUseProtocolVLB() {
        return bForceUseProtocolVLB;
    }

    public static void setForceTabletUsePortraitLayout(boolean bForce) {
        mForceTabletUsePortraitLayout = bForce;
    }

    public static void setForceUseLargeTablet(boolean bForce) {
        mForceUseLargeTablet = bForce;
    }

    public static void setEnableRotateOnLargeTablet(boolean bEnable) {
        mEnableRotateOnLargeTablet = bEnable;
    }

    public static boolean isUseZoomFullView() {
        return mUseZoomFullView;
    }

    public static void setUseZoomFullView(boolean bUseZoomFullView) {
        mUseZoomFullView = bUseZoomFullView;
    }

    public static boolean isForceTabletUsePortraitLayout() {
        return mForceTabletUsePortraitLayout;
    }

    public static boolean isForceUseLargeTablet() {
        return mForceUseLargeTablet;
    }

    public static boolean isEnableRotateOnLargeTablet() {
        return mEnableRotateOnLargeTablet;
    }

    public static OkHttpClient getOkHttpClient() {
    	// Before Initialize, each call builds a new default client and does not store it, so
    	// settings applied to one client are not seen by the next.
    	if (mOkHttpClient == null) {
            Log.w(TAG, "Warning!! app must call FrameworkManager.Initialize()");
            return new OkHttpClient.Builder().build();
        }
        return mOkHttpClient;
    }

    public static void setOkHttpClient(@NonNull OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /**
     * Rebuilds from the current client, so mOkHttpClient must already be set by Initialize or
     * setOkHttpClient; later getOkHttpClient calls return the pinned instance.
     */
    public static void setOkHttpCertificatePinner(@NonNull CertificatePinner certificatePinner) {
        mOkHttpClient = mOkHttpClient.newBuilder().certificatePinner(certificatePinner).build();
    }

    /**
     * Same rebuild pattern as the pinner setter, with the same precondition that a client already
     * exists.
     */
    public static void setOkHttpConnectionSpecs(@NonNull List<ConnectionSpec> connectionSpecs) {
        mOkHttpClient = mOkHttpClient.newBuilder().connectionSpecs(connectionSpecs).build();
    }

    public static final XmlDom getXmlCapabilityList() {
        return mXmlCapabilityList;
    }

    public static Context getAppContext() {
        if (mContext == null) {
            Log.w(TAG, ERROR_NOT_INITIALIZED);
            return null;
        }
        // Returns the application context rather than the context that was passed in, which may
        // have been an Activity.
        return mContext.getApplicationContext();
    }

    public static SharedPreferences getSharedPreferences() {
        if (mContext == null) {
            Log.w(TAG, ERROR_NOT_INITIALIZED);
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private static void loadPrefCapabilityList() {
        SharedPreferences prefs;
        String tmp = "";

        // Returns silently when not initialized. Any exception while reading or parsing is logged,
        // and mXmlCapabilityList keeps its previous value because the assignment never happens.
        if (mContext == null) return;

        try {
            prefs = getSharedPreferences();
            if (prefs == null) return;
            tmp = prefs.getString(PREF_CAPABILITY_XML, tmp);
            mXmlCapabilityList = new XmlDom(tmp);
        } catch (Exception e) {
            Log.e("loadPrefCapabilityList", e.toString());
        }
    }

    private static void updateCapabilityList() {
        UpdateCapAsync objTask = new UpdateCapAsync();
        objTask.execute();
    }

    private static String getServerIP() {
        return mMcbStreamingServerIP;
    }

    private static String getServerName() {
        return mMcbStreamingServerName;
    }

    private static String getServerBaseUrl() {
        if (getServerName().contains("://")) {
            return getServerName();
        }
        return "http://" + getServerName() + ":80";
    }

    public static String getUrlServerApi() {
        return getServerBaseUrl() + "/digitallife/video";
    }

    public static String getUrlServerData() {
        return getServerBaseUrl() + "/digitallife/metadata/";
    }

    public static String getUrlServerVod() {
        return getServerBaseUrl() + "/digitallife/vod/";
    }

    public static String getMediaFrameworkName() {
        if (mContext == null) {
            return ERROR_NOT_INITIALIZED;
        }
        return mContext.getString(R.string.module_name);
    }

    public static String getMediaFrameworkVersion() {
        if (mContext == null) {
            return ERROR_NOT_INITIALIZED;
        }
        return mContext.getString(R.string.module_version);
    }

    public static String getExoPlayerVersion() {
        if (mContext == null) {
            return ERROR_NOT_INITIALIZED;
        }
        return mContext.getString(R.string.exoplayer_version);
    }

    public static int getPrefDecoderType() {
        // prefs is non-null only when mContext is set, so the mContext.getString call below is
        // reached only after Initialize.
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null) return PREF_EXO_DECODER_AUTO;
        String strValue = prefs.getString(mContext.getString(R.string.pref_key_decoder_type), "AUTO");
        // "HW" maps to 1 and "SW" to 2; a missing key or any other string maps to AUTO (0).
        if (strValue.equals("HW")) {
            return PREF_EXO_DECODER_HW;
        } else if (strValue.equals("SW")) {
            return PREF_EXO_DECODER_SW;
        } else {
            return PREF_EXO_DECODER_AUTO;
        }
    }

    /**
     * The preference codes are numbered without overlap across groups: decoder 0 to 2, aspect
     * ratio 3 and 4, size limit 5 to 9.
     */
    public static final int PREF_EXO_DECODER_AUTO = 0;
    public static final int PREF_EXO_DECODER_HW = 1;
    public static final int PREF_EXO_DECODER_SW = 2;

    public static int getPrefVideoAspectRatio() {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null) return PREF_EXO_VIDEO_KEEP_RATIO;
        String strValue = prefs.getString(mContext.getString(R.string.pref_key_video_aspect_ratio), "KEEP_RATIO");
        // A missing key defaults to "KEEP_RATIO"; any other stored string, not only "STRETCH",
        // yields STRETCH.
        if (strValue.equals("KEEP_RATIO")) {
            return PREF_EXO_VIDEO_KEEP_RATIO;
        } else {
            return PREF_EXO_VIDEO_STRETCH;
        }
    }

    public static final int PREF_EXO_VIDEO_KEEP_RATIO = 3;
    public static final int PREF_EXO_VIDEO_STRETCH = 4;

    public static int getPrefVideoSizeLimit() {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null) return PREF_EXO_VIDEO_SIZE_UNLIMIT;
        String strValue = prefs.getString(mContext.getString(R.string.pref_key_video_size_limit), "UNLIMIT");
        // Exact-match strings "360P", "480P", "540P" and "720P" map to 5 through 8; anything else,
        // including a missing key, means no limit (9).
        if (strValue.equals("360P")) {
            return PREF_EXO_VIDEO_SIZE_LIMIT_360P;
        } else if (strValue.equals("480P")) {
            return PREF_EXO_VIDEO_SIZE_LIMIT_480P;
        } else if (strValue.equals("540P")) {
            return PREF_EXO_VIDEO_SIZE_LIMIT_540P;
        } else if (strValue.equals("720P")) {
            return PREF_EXO_VIDEO_SIZE_LIMIT_720P;
        } else {
            return PREF_EXO_VIDEO_SIZE_UNLIMIT;
        }
    }

    public static final int PREF_EXO_VIDEO_SIZE_LIMIT_360P = 5;
    public static final int PREF_EXO_VIDEO_SIZE_LIMIT_480P = 6;
    public static final int PREF_EXO_VIDEO_SIZE_LIMIT_540P = 7;
    public static final int PREF_EXO_VIDEO_SIZE_LIMIT_720P = 8;
    public static final int PREF_EXO_VIDEO_SIZE_UNLIMIT = 9;

    public static boolean getPrefShowDebugPanel() {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs == null) return false;
        // A missing key, or not being initialized, both give false.
        return prefs.getBoolean(mContext.getString(R.string.pref_key_show_debug_panel), false);
    }

    public static DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Uses mContext directly, so Initialize must come first. The default factory serves local
        // schemes itself and sends http(s) to the HTTP factory built below, which shares the same
        // bandwidth meter.
        return new DefaultDataSourceFactory(mContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public static HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(getUserAgent(), bandwidthMeter);
    }

    public static HttpDataSource.Factory buildOkHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Unlike buildHttpDataSourceFactory, this one goes through the shared OkHttp client, so
        // the certificate pinner and connection specs set above apply to its requests.
        return new OkHttpDataSourceFactory(getOkHttpClient(), getUserAgent(), bandwidthMeter);
    }

    public static String getUserAgent() {
    	return HTTP_USER_AGENT;
    }
}
