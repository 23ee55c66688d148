/*
 * One shared instance, from getInstant(), holds the connection state, the last cast URL and
 * position, and a listener that is held weakly. Cast events come in through updateCastSession,
 * which records the state and then tells the listener. getYoutubeMP4List turns a link into a video
 * id, fetches the video info on a new thread with a shared OkHttp client, parses the MP4 entries
 * and posts the sorted list back to the main thread.
 */
package net.evvotec.app.tcapp.Chromecast

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.android.gms.cast.framework.CastSession
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import okhttp3.OkHttpClient
import okhttp3.Request
import java.lang.ref.WeakReference

/**
 * The app's cast state: whether a cast session runs, the URL and position last cast, and the one
 * screen told of session changes. It also finds the MP4 streams of a YouTube video, which is what
 * a receiver can play.
 */
class ChromeCastSessionManager {

    interface YTMP4Callback {
        fun onReceiveMP4List(itemList: ArrayList<YoutubeItem>)
    }

    interface ChromeCastSessionManagerListener {
        fun onConnectionStateDidChange(connectionState: ChromeCastConnectionState)
        fun onCastSessionDidChange(session: CastSession)
    }

    companion object {
        private const val TAG = "ChromeCastSessionMgr"
        /**
         * This is a getter, so the base URL is worked out again on every request; the video id is
         * appended to it.
         */
        private val YOUTUBE_INFO_URL get() = WebAppServer.serverBaseUrl("https://www.youtube.com/", "youtube") + "get_video_info?video_id="
        /** Vertical resolution of the MP4 formats by YouTube's itag. */
        private val MP4_QUALITY = mapOf("18" to "360", "22" to "720", "37" to "1080", "59" to "480")
        /**
         * One client serves every lookup and is created on first use.
         */
        private val httpClient: OkHttpClient by lazy { OkHttpClient() }
        private var instance: ChromeCastSessionManager? = null

        /**
         * The first call creates the instance, and every later call returns that same one.
         */
        fun getInstant(): ChromeCastSessionManager {
            if (instance == null) {
                instance = ChromeCastSessionManager()
            }
            return instance!!
        }
    }

    var connectionState: ChromeCastConnectionState = ChromeCastConnectionState.Disconnected
    var lastURL: String = ""
    var lastPosition: Int = 0

    /** Held weakly, so a closed screen is not kept. */
    private var listenerRef: WeakReference<ChromeCastSessionManagerListener>? = null
    var listener: ChromeCastSessionManagerListener?
        get() = listenerRef?.get()
        set(value) {
            // Setting null clears the reference; a screen that has been collected reads back as
            // null.
            listenerRef = if (value != null) WeakReference(value) else null
        }

    /**
     * Records a session that started or resumed (connected) or ended or failed, and tells the
     * listener: first the session, then the new state.
     */
    fun updateCastSession(session: CastSession?, connected: Boolean) {
        // The state is recorded even with no listener, so connectionState stays current for anyone
        // who reads it later.
        connectionState = if (connected) ChromeCastConnectionState.Connected else ChromeCastConnectionState.Disconnected
        val l = listener ?: return
        // A null session notifies only the new connection state.
        if (session != null) {
            l.onCastSessionDidChange(session)
        }
        l.onConnectionStateDidChange(connectionState)
    }

    /**
     * Looks up the MP4 streams of the YouTube video at youtubeUrl off the main thread and hands
     * them to the callback on the main thread; the list is empty when none can be had.
     */
    fun getYoutubeMP4List(youtubeUrl: String, callback: YTMP4Callback) {
        // Built on the main looper, so the callback runs on the main thread whichever thread
        // called this method.
        val mainHandler = Handler(Looper.getMainLooper())
        Thread(Runnable {
            val items = ArrayList<YoutubeItem>()
            try {
                val videoId = youtubeVideoId(youtubeUrl)
                if (videoId != null) {
                    val request = Request.Builder().url(YOUTUBE_INFO_URL + videoId).build()
                    // use closes the response once the body is read, even if parsing throws.
                    httpClient.newCall(request).execute().use { response ->
                        val body = response.body()?.string()
                        // A non-success status or a missing body leaves the list empty.
                        if (response.isSuccessful && body != null) {
                            items.addAll(parseVideoInfo(body))
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure is only logged; the callback below still runs, with whatever items
                // were gathered before it.
                Log.d(TAG, "getYoutubeMP4List " + e.message)
            }
            // The callback runs exactly once on every path.
            mainHandler.post { callback.onReceiveMP4List(items) }
        }).start()
    }

    /** The id of youtube.com/watch?v=ID, youtu.be/ID and youtube.com/embed/ID links. */
    private fun youtubeVideoId(url: String): String? {
        val uri = Uri.parse(url)
        val host = uri.host ?: return null
        return when {
            host.contains("youtu.be") -> uri.lastPathSegment
            // A watch link such as youtube.com/watch?v=abc123 gives abc123; any other link, such
            // as embed/abc123, falls back to its last path segment.
            uri.getQueryParameter("v") != null -> uri.getQueryParameter("v")
            else -> uri.lastPathSegment
        }
    }

    /** Reads the MP4 formats of a get_video_info reply, best quality first. */
    private fun parseVideoInfo(body: String): List<YoutubeItem> {
        // The "?" prefix makes Uri read the reply as a query string, so getQueryParameter returns
        // each field decoded.
        val info = Uri.parse("?$body")
        // A missing or non-numeric length becomes 0.
        val length = info.getQueryParameter("length_seconds")?.toLongOrNull() ?: 0L
        val streamMap = info.getQueryParameter("url_encoded_fmt_stream_map") ?: return emptyList()
        val items = ArrayList<YoutubeItem>()
        // The stream map is a comma-separated list, and each entry is itself an encoded query
        // string.
        for (entry in streamMap.split(",")) {
            val format = Uri.parse("?$entry")
            val url = format.getQueryParameter("url") ?: continue
            // Entries with no url, or with an itag missing from MP4_QUALITY, are dropped; itag 22
            // becomes "720".
            val quality = MP4_QUALITY[format.getQueryParameter("itag")] ?: continue
            items.add(YoutubeItem(quality, url, length))
        }
        // The sort is numeric: "1080" comes before "720", which a string sort would reverse
        // because '1' is less than '7'.
        return items.sortedByDescending { it.vq.toInt() }
    }
}
