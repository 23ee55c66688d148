/*
 * Picks a maximum video height and a preferred hardware or software decoder for the running
 * device, and converts stream descriptors held in an EpisodeHolder to and from two URL styles.
 * getVideoSizeLimit first checks an XML capability list, then falls back to build strings, screen
 * size and CPU features. Both paths store the decoder choice in a static field that
 * getSuitableDecoderType reads, so call getVideoSizeLimit first. URL timestamps use yyyyMMddHHmmss
 * in UTC. The format methods can write a derived action and a trailing slash back into the holder
 * they are given.
 */
package net.evvotec.lib.media.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.androidquery.util.XmlDom;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.evvotec.lib.media.FrameworkManager;

public class StreamUtils {
    /**
     * Shared by formatStreamingTime and parseStreamingTime: fourteen digits with no separators,
     * always in UTC.
     */
    public static final String FORMAT_STREAMING_DATETIME = "yyyyMMddHHmmss";
    /**
     * The limits are pixel heights returned by getVideoSizeLimit. UNLIMIT (0) means no cap and
     * LIMIT_UNKNOWN (-1) means no decision could be made.
     */
    public static final int VIDEO_SIZE_LIMIT_240P = 240;
    public static final int VIDEO_SIZE_LIMIT_360P = 360;
    public static final int VIDEO_SIZE_LIMIT_480P = 480;
    public static final int VIDEO_SIZE_LIMIT_540P = 540;
    public static final int VIDEO_SIZE_LIMIT_720P = 720;
    public static final int VIDEO_SIZE_LIMIT_1080P = 1080;
    public static final int VIDEO_SIZE_UNLIMIT = 0;
    public static final int VIDEO_SIZE_LIMIT_UNKNOWN = -1;
    public static final int DECODER_TYPE_HW = 0;
    public static final int DECODER_TYPE_SW = 1;
    public static final int DECODER_TYPE_UNKNOWN = -1;
    private static final String TAG = "StreamUtils";
    /**
     * Written only as a side effect of getVideoSizeLimit or the XML lookup. It stays UNKNOWN until
     * one of them sets it, and an early UNKNOWN return leaves the previous value in place.
     */
    private static int mSuitableDecoderType = StreamUtils.DECODER_TYPE_UNKNOWN;

    /**
     * Returns a capability-list result whenever that list gives one. Otherwise it walks an ordered
     * chain of device checks in which the first match sets the decoder type and returns. The order
     * matters, because a device can satisfy several branches.
     */
    public static int getVideoSizeLimit(XmlDom capabilityList) {
        int videoSizeLimitFromXmlCapabilityList = StreamUtils.getVideoSizeLimitFromXmlCapabilityList(capabilityList);
        if (videoSizeLimitFromXmlCapabilityList != StreamUtils.VIDEO_SIZE_LIMIT_UNKNOWN) {
            return videoSizeLimitFromXmlCapabilityList;
        }
        // Without an application context there are no display metrics, so the method returns
        // UNKNOWN and leaves the decoder type untouched.
        if (FrameworkManager.getAppContext() == null)
            return StreamUtils.VIDEO_SIZE_LIMIT_UNKNOWN;
        DisplayMetrics metrics = FrameworkManager.getAppContext().getResources().getDisplayMetrics();
        // Despite its name, this is the shorter screen side in pixels. A 1080x1920 screen gives
        // 1080, and every threshold below compares against it.
        int multimediaDpi = (metrics.heightPixels < metrics.widthPixels) ? metrics.heightPixels : metrics.widthPixels;
        String model = android.os.Build.MODEL.toLowerCase().trim();
        String board = android.os.Build.BOARD.toLowerCase().trim();
        String hardware = android.os.Build.HARDWARE.toLowerCase().trim();
        int mtkver = 0;
        // The number is taken from characters 2 to 5, so board "mt6582" gives 6582. If parsing
        // fails, mtkver stays 0 but isMtkChip stays true.
        boolean isMtkChip = board.startsWith("mt6") || board.startsWith("mt8");
        if (isMtkChip) {
            try {
                mtkver = Integer.parseInt(board.substring(2, 6));
            } catch (Exception e) {
                // do nothing
            }
        }
        // Hardware is consulted only when the board did not match, and the model only when neither
        // did. The first source that matches supplies mtkver.
        if (!isMtkChip && (hardware.startsWith("mt6") || hardware.startsWith("mt8"))) {
            isMtkChip = true;
            try {
                mtkver = Integer.parseInt(hardware.substring(2, 6));
            } catch (Exception e) {
                // do nothing
            }
        }
        if (!isMtkChip && (model.startsWith("mt6") || model.startsWith("mt8"))) {
            isMtkChip = true;
            try {
                mtkver = Integer.parseInt(model.substring(2, 6));
            } catch (Exception e) {
                // do nothing
            }
        }
        // Listed models and chip 6572 always get software decoding capped at 360, whatever the
        // screen size.
        if (model.contains("i8260") || model.contains("i8262") ||
                model.contains("g355") || model.contains("g360") ||
                model.contains("s7562") ||
                model.contains("i8550") || model.contains("i8552") ||
                model.contains("i9082") || model.contains("s6810") ||
                model.contains("i8160") ||
                model.contains("i9100") ||
                model.contains("iris456") || model.contains("iris353") ||
                model.equals("iris500") || model.equals("iris700") ||
                (isMtkChip && mtkver == 6572)) {
            mSuitableDecoderType = StreamUtils.DECODER_TYPE_SW;
            return StreamUtils.VIDEO_SIZE_LIMIT_360P;
        } else if ((isMtkChip && mtkver >= 6580) ||
                android.os.Build.DEVICE.toLowerCase().contains("lava82w_grand") ||
                android.os.Build.DEVICE.toLowerCase().contains("lava35p_sp31_lte") ||
                android.os.Build.BOARD.equalsIgnoreCase("lx84")) {
            // Chip 6580 and above or the listed devices get hardware decoding at 720 when the
            // shorter side exceeds 540, otherwise 540. For example, 720 gives 720 and 540 gives
            // 540.
            mSuitableDecoderType = StreamUtils.DECODER_TYPE_HW;
            return (multimediaDpi > StreamUtils.VIDEO_SIZE_LIMIT_540P) ? StreamUtils.VIDEO_SIZE_LIMIT_720P : StreamUtils.VIDEO_SIZE_LIMIT_540P;
        } else if (multimediaDpi <= 800 && android.os.Build.BOARD.equalsIgnoreCase("lcsh72_we_jb3")) {
            mSuitableDecoderType = StreamUtils.DECODER_TYPE_SW;
            return StreamUtils.VIDEO_SIZE_LIMIT_360P;
        } else if (multimediaDpi <= 800 && (model.contains("asus_t00f") || model.contains("asus_t00j") || model.contains("asus_t00g"))) {
            mSuitableDecoderType = StreamUtils.DECODER_TYPE_HW;
            return StreamUtils.VIDEO_SIZE_LIMIT_720P;
        } else if (multimediaDpi <= 800 && (model.contains("gt-n7000") || model.contains("gt-n7100") || model.contains("t03g") ||
                board.contains("t03g") || hardware.contains("t03g") ||
                model.contains("sm-t310") || model.contains("sm-t311") || model.contains("sm-t315") ||
                model.contains("gt-p5200") || model.contains("gt-p5210") || model.contains("gt-p52220"))) {
            mSuitableDecoderType = StreamUtils.DECODER_TYPE_HW;
            return StreamUtils.VIDEO_SIZE_LIMIT_480P;
        } else if ((multimediaDpi <= 800) &&
                (android.os.Build.BOARD.equalsIgnoreCase("msm8916") ||
                        model.contains("asus_ze550m") || model.contains("asus_ze550k") ||
                        model.contains("asus_z00l") || model.contains("asus_zc550k") ||
                        model.contains("sm-a500f"))) {
            mSuitableDecoderType = StreamUtils.DECODER_TYPE_HW;
            return StreamUtils.VIDEO_SIZE_LIMIT_720P;
        } else if (multimediaDpi > 800 && (model.contains("asus_zd551k") ||
                model.contains("asus_ze551") || model.contains("asus_zx551m"))) {
            mSuitableDecoderType = StreamUtils.DECODER_TYPE_HW;
            return StreamUtils.VIDEO_SIZE_UNLIMIT;
        } else if ((MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasNeon)) {
            mSuitableDecoderType = StreamUtils.DECODER_TYPE_HW;
            return (multimediaDpi <= 800) ? StreamUtils.VIDEO_SIZE_LIMIT_720P : StreamUtils.VIDEO_SIZE_UNLIMIT;
        } else if ((multimediaDpi <= VIDEO_SIZE_LIMIT_480P && metrics.densityDpi > 160)) {
            if (MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasArmV7) {
                mSuitableDecoderType = StreamUtils.DECODER_TYPE_SW;
                return StreamUtils.VIDEO_SIZE_LIMIT_360P;
            } else {
                mSuitableDecoderType = StreamUtils.DECODER_TYPE_SW;
                return StreamUtils.VIDEO_SIZE_LIMIT_240P;
            }
        } else if ((multimediaDpi <= VIDEO_SIZE_LIMIT_540P && metrics.densityDpi > 160)) {
            if (MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasArmV7) {
                mSuitableDecoderType = StreamUtils.DECODER_TYPE_SW;
                return StreamUtils.VIDEO_SIZE_LIMIT_480P;
            } else {
                mSuitableDecoderType = StreamUtils.DECODER_TYPE_SW;
                return StreamUtils.VIDEO_SIZE_LIMIT_360P;
            }
        } else if ((multimediaDpi < 800 && metrics.densityDpi > 160)) {
            if (MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasArmV7) {
                if (MachineSpecsUtil.getMachineSpecs().hasNeon) {
                    mSuitableDecoderType = StreamUtils.DECODER_TYPE_HW;
                    return StreamUtils.VIDEO_SIZE_LIMIT_480P;
                } else {
                    mSuitableDecoderType = StreamUtils.DECODER_TYPE_SW;
                    return StreamUtils.VIDEO_SIZE_LIMIT_480P;
                }
            }
        }
        // This default covers low-density screens (160 dpi or less), large screens and unmatched
        // cases: hardware decoding, 720 up to 800 px, and unlimited above that.
        mSuitableDecoderType = StreamUtils.DECODER_TYPE_HW;
        return (multimediaDpi <= 800) ? StreamUtils.VIDEO_SIZE_LIMIT_720P : StreamUtils.VIDEO_SIZE_UNLIMIT;
    }

    /**
     * Both phone_list and phone_item tags must exist. Otherwise the result is UNKNOWN and the
     * device checks in getVideoSizeLimit take over.
     */
    private static int getVideoSizeLimitFromXmlCapabilityList(XmlDom capabilityList) {
        if (capabilityList == null || capabilityList.tags("phone_list").isEmpty() ||
                capabilityList.tags("phone_item").isEmpty())
            return StreamUtils.VIDEO_SIZE_LIMIT_UNKNOWN;
        String strModel = android.os.Build.MODEL.toLowerCase();
        String strHardware = android.os.Build.HARDWARE.toLowerCase();
        // The first item whose model_no occurs as a substring of the lower-cased Build.MODEL wins,
        // so a short model_no placed early can shadow later, more specific entries.
        for (XmlDom tag : capabilityList.tags("phone_item")) {
            String modelNo = tag.text("model_no").toLowerCase().trim();
            String decoderType = tag.text("decoder").trim();
            String resolution = tag.text("max_resolution").trim();
            // These log lines repeat for every item examined, not just once.
            Log.i("Device", "Build.MODEL = " + strModel);
            Log.i("Device", "Build.HARDWARE = " + strHardware);
            // An empty model_no must be skipped, because contains("") is true for every model.
            if (modelNo.isEmpty() || !strModel.contains(modelNo))
                continue;
            // Only the exact uppercase text "HW" selects hardware, and anything else means
            // software. The choice is stored before the resolution is parsed, so it sticks even if
            // parsing fails.
            mSuitableDecoderType = (decoderType.equals("HW")) ? StreamUtils.DECODER_TYPE_HW : StreamUtils.DECODER_TYPE_SW;
            Log.i("Device", "Model Matched, Suitable Decoder Type = " + decoderType);
            try {
                int maxRes = Integer.parseInt(resolution);
                // A value of 1080 or more maps to UNLIMIT (0), so callers never see 1080 itself.
                // Smaller numbers are returned exactly as written.
                if (maxRes >= StreamUtils.VIDEO_SIZE_LIMIT_1080P) {
                    Log.i("Device", "VideoSize Limit = unlimited");
                    return StreamUtils.VIDEO_SIZE_UNLIMIT;
                }
                Log.i("Device", "VideoSize Limit = " + maxRes);
                return maxRes;
            } catch (Exception e) {
                // A non-numeric max_resolution ends the search with UNKNOWN instead of trying
                // later items.
                return StreamUtils.VIDEO_SIZE_LIMIT_UNKNOWN;
            }
        }
        Log.i("Device", "Model Not Match with Capability List");
        return StreamUtils.VIDEO_SIZE_LIMIT_UNKNOWN;
    }

    /**
     * Reflects the last getVideoSizeLimit call, or UNKNOWN (-1) if none has set it yet.
     */
    public static int getSuitableDecoderType() {
        return mSuitableDecoderType;
    }

    // Round Down to 6 sec
    // return format: "yyyyMMddHHmmss" in UTC
    public static String formatStreamingTime(Date datetime) {
        // A null date gives an empty string rather than an exception.
        if (datetime == null) return "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(datetime);
        // The seconds are read in the Calendar's default zone. For 23:50:10, 10 % 6 = 4, so the
        // time becomes 23:50:06. Milliseconds are left as they are, but the pattern drops them.
        cal.add(Calendar.SECOND, -(cal.get(Calendar.SECOND) % 6)); // Round down to 6 sec
        datetime = cal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_STREAMING_DATETIME, java.util.Locale.US);
        // The output is UTC regardless of the device time zone, which matches parseStreamingTime.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(datetime);
    }

    public static Date parseStreamingTime(String strDateTime) {
        // A null input or an unparseable input both give null, so callers must check the result.
        if (strDateTime == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_STREAMING_DATETIME, java.util.Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date dtParsed = sdf.parse(strDateTime);
            // The Calendar round trip returns the same instant that was parsed.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(dtParsed);
            return cal.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    // {_VDO_STREAMING_URL}/digitallife/video?action={action}&channel={_CH_REF_ID}&id_tc_channel={_IDTC_CH}&start=20150305235006&stop=20150306060006&uid={_UUID_USER}
    public static String formatUrlMcbProtocol(EpisodeHolder episodeHolder) {
        // In API mode with a valid channel, an empty action is derived first and stored back into
        // the holder. Live content gives "live" without a start time and "timeshift" with one.
        // Catch-up gives "vod" when idTcCh > 0, else "catchup".
        if (episodeHolder == null) return "";
        if (episodeHolder.vdoUseApiProtocol && episodeHolder.validChId()) {
            if (episodeHolder.action.isEmpty()) {
                if (episodeHolder.isLiveContent())
                    episodeHolder.action = (episodeHolder.dtStart == null) ? "live" : "timeshift";
                else if (episodeHolder.isEpisodeCatchUp())
                    episodeHolder.action = (episodeHolder.idTcCh > 0) ? "vod" : "catchup";
            }
            String url = episodeHolder.vdoStreamingUrl;
            if (!episodeHolder.action.isEmpty())
                url += "?action=" + episodeHolder.action;
            // A positive numeric channel id takes precedence, and chRefId is emitted only when
            // there is none.
            if (episodeHolder.idTcCh > 0)
                url += "&id_tc_channel=" + episodeHolder.idTcCh;
            else if (!episodeHolder.chRefId.isEmpty())
                url += "&channel=" + episodeHolder.chRefId;
            if (episodeHolder.dtStart != null)
                url += "&start=" + StreamUtils.formatStreamingTime(episodeHolder.dtStart);
            if (episodeHolder.dtStop != null) {
                // _tcmsTimeshiftApi chooses between the key "end" and "stop". This matches how
                // parseUrlMcbProtocol sets the flag, so a parsed URL is written back with the same
                // key.
                if (episodeHolder._tcmsTimeshiftApi)
                    url += "&end=" + StreamUtils.formatStreamingTime(episodeHolder.dtStop);
                else
                    url += "&stop=" + StreamUtils.formatStreamingTime(episodeHolder.dtStop);
            }
            // The user id is appended only in the channel-reference form, never alongside
            // id_tc_channel.
            if (episodeHolder.idTcCh <= 0 && episodeHolder._uuidUser != null && !episodeHolder._uuidUser.isEmpty())
                url += "&uid=" + episodeHolder._uuidUser;
            return url;
        }
        // Outside API mode, or without a valid channel, the stored URL is returned unchanged.
        return episodeHolder.vdoStreamingUrl;
    }

    // {_VDO_STREAMING_URL}/digitallife/video?action={action}&channel={_CH_REF_ID}&id_tc_channel={_IDTC_CH}&start=20150305235006&stop=20150306060006&uid={_UUID_USER}
    public static EpisodeHolder parseUrlMcbProtocol(String url) {
        EpisodeHolder episodeHolder = new EpisodeHolder();
        // A URL without the "/digitallife/video?" marker becomes a non-API holder that keeps the
        // raw URL, or an empty one for null.
        if (!(url != null && url.contains("/digitallife/video?"))) {
            episodeHolder.vdoUseApiProtocol = false;
            episodeHolder.vdoStreamingUrl = (url == null) ? "" : url;
            return episodeHolder;
        }
        int pathIdx = url.indexOf("/video?") + 6;
        String streamingUrl = url.substring(0, pathIdx);
        String[] queryStrings = url.substring(pathIdx + 1).split("&");
        episodeHolder.vdoUseApiProtocol = true;
        episodeHolder.vdoStreamingUrl = streamingUrl;
        for (String queryString : queryStrings) {
            int eqIndex = queryString.indexOf("=");
            // Pieces without "=" and unknown keys are ignored, and values are used without URL
            // decoding.
            if (eqIndex < 0) continue;
            String key = queryString.substring(0, eqIndex);
            String value = queryString.substring(eqIndex + 1);
            switch (key) {
                // "channel" resets idTcCh to 0, so if it appears after id_tc_channel it cancels
                // the numeric id, though chName keeps its value.
                case "channel":
                    episodeHolder.chRefId = value;
                    episodeHolder.idTcCh = 0;
                    break;
                case "id_tc_channel":
                    // A non-numeric id leaves idTcCh at 0 and chName unset.
                    try {
                        episodeHolder.idTcCh = Integer.parseInt(value);
                        episodeHolder.chName = "TCCH" + value;
                    } catch (Exception ex) {
                        episodeHolder.idTcCh = 0;
                    }
                    break;
                case "action":
                    episodeHolder.action = value;
                    break;
                case "start":
                    episodeHolder.dtStart = parseStreamingTime(value);
                    break;
                case "stop":
                    // Recording whether "stop" or "end" was used lets formatUrlMcbProtocol write
                    // the same key back.
                    episodeHolder._tcmsTimeshiftApi = false;
                    episodeHolder.dtStop = parseStreamingTime(value);
                    break;
                case "end":
                    episodeHolder._tcmsTimeshiftApi = true;
                    episodeHolder.dtStop = parseStreamingTime(value);
                    break;
                case "uid":
                    episodeHolder._uuidUser = value;
                    break;
            }
        }
        return episodeHolder;
    }

    // [http://hostname:port/prefix]/v2/[CHANNEL_ID]/playlist.m3u8?[TIMESHIFT]start=[START_DATETIME]&end=[END_DATETIME]
    // [http://hostname:port/prefix]/v2/[CHANNEL_ID]/playlist.m3u8?[CATCHUP]start=[START_DATETIME]&end=[END_DATETIME]
    // [http://hostname:port/prefix]/v2/[CHANNEL_ID]/playlist.m3u8?[DVR]
    public static String formatUrlVlbProtocol(EpisodeHolder episodeHolder) {
        if (episodeHolder == null) return "";
        if (episodeHolder.vdoUseApiProtocol && episodeHolder.validChId()) {
            // The trailing slash is added to the holder itself, not to a local copy.
            if (!episodeHolder.vdoStreamingUrl.endsWith("/")) episodeHolder.vdoStreamingUrl += "/";
            String url = episodeHolder.vdoStreamingUrl.concat(episodeHolder.chRefId).concat("/playlist.m3u8");
            // When no action is set, a start time alone gives "timeshift" and start plus stop
            // gives "catchup".
            if (episodeHolder.action.isEmpty() && episodeHolder.dtStart != null)
                episodeHolder.action = (episodeHolder.dtStop != null) ? "catchup" : "timeshift";
            if (!episodeHolder.action.isEmpty()) {
                url += "?" + episodeHolder.action;
                if (episodeHolder.dtStart != null && episodeHolder.dtStop != null) {
                    url += "&start=" + StreamUtils.formatStreamingTime(episodeHolder.dtStart);
                    url += "&end=" + StreamUtils.formatStreamingTime(episodeHolder.dtStop);
                }
            }
            return url;
        }
        return episodeHolder.vdoStreamingUrl;
    }

    // [http://hostname:port/prefix]/v2/[CHANNEL_ID]/playlist.m3u8?[TIMESHIFT]start=[START_DATETIME]&end=[END_DATETIME]
    // [http://hostname:port/prefix]/v2/[CHANNEL_ID]/playlist.m3u8?[CATCHUP]start=[START_DATETIME]&end=[END_DATETIME]
    // [http://hostname:port/prefix]/v2/[CHANNEL_ID]/playlist.m3u8?[DVR]
    public static EpisodeHolder parseUrlVlbProtocol(String url) {
        EpisodeHolder episodeHolder = new EpisodeHolder();
        episodeHolder.vdoUseApiProtocol = false;
        // Both the host marker and the playlist path are required. Otherwise the holder keeps the
        // raw URL in non-API mode.
        if (!(url != null && url.contains(".vlbstream.example/") && url.contains("/playlist.m3u8"))) {
            episodeHolder.vdoStreamingUrl = (url == null) ? "" : url;
            return episodeHolder;
        }
        // The "/v2/" path may follow an optional prefix after the host; the base URL keeps
        // everything up to and including "v2/".
        int v2Idx = url.indexOf("/v2/", url.indexOf(".vlbstream.example/"));
        int chStartIdx = (v2Idx >= 0) ? v2Idx + "/v2/".length() : -1;
        int chLastIdx = url.indexOf("/playlist.m3u8");
        // Adding 14, the length of "/playlist.m3u8", makes the tail start at its "?". The first
        // split piece therefore carries a leading "?", which is why the action cases below include
        // it.
        int queryStartIdx = url.indexOf("/playlist.m3u8") + 14;
        // The base keeps everything through "v2/". Without "/v2/" it is the whole URL, and no
        // channel id is taken.
        String streamingUrl = (chStartIdx >= 0) ? url.substring(0, chStartIdx) : url;
        String queryStrings = url.substring(queryStartIdx);
        String[] queryList = queryStrings.split("&");
        // The channel id is the text between "v2/" and "/playlist.m3u8".
        if (chStartIdx >= 0 && chLastIdx >= chStartIdx) {
            episodeHolder.chRefId = url.substring(chStartIdx, chLastIdx);
            episodeHolder.idTcCh = 0;
        }
        // A channel id and a non-empty tail are both needed before the query is read. "?DVR" maps
        // to the action "timeshift".
        if (!TextUtils.isEmpty(episodeHolder.chRefId) && !queryStrings.isEmpty()) {
            episodeHolder.vdoStreamingUrl = streamingUrl;
            for (String queryString : queryList) {
                String key, value = "";
                int eqIndex = queryString.indexOf("=");
                if (eqIndex >= 0) {
                    key = queryString.substring(0, eqIndex);
                    value = queryString.substring(eqIndex + 1);
                } else key = queryString;
                switch (key) {
                    case "?timeshift":
                    case "?DVR":
                    case "?catchup":
                        episodeHolder.action = (key.equals("?catchup")) ? "catchup" : "timeshift";
                        break;
                    case "start":
                        episodeHolder.dtStart = parseStreamingTime(value);
                        break;
                    case "end":
                        episodeHolder.dtStop = parseStreamingTime(value);
                        break;
                }
            }
            // API mode is set only when a recognized action token was found. Otherwise the full
            // URL is kept, while any parsed channel id and dates remain in the holder.
            if (!TextUtils.isEmpty(episodeHolder.action))
                episodeHolder.vdoUseApiProtocol = true;
            else episodeHolder.vdoStreamingUrl = url;
        } else {
            // Without a channel or a query, the channel id is cleared and the raw URL kept.
            episodeHolder.chRefId = "";
            episodeHolder.vdoStreamingUrl = url;
        }
        return episodeHolder;
    }

    public static String guessServerNameFromVideoUrl(String url) {
        url = url.replace("http://", "").replace("https://", "");
        if (url.contains("/"))
            return url.substring(0, url.indexOf("/"));
        return url;
    }
}
