/*
 * Reports screen views and events to a Google Analytics tracker and to Firebase Analytics, and
 * also writes each event as a document to the Firestore "/log" collection. Each logged document
 * carries app, device and location details plus the device's public IP. getInstant keeps one
 * shared instance, stores the given activity and reruns setupAnalytic on every call, so setup must
 * have happened before sendScreens or sendEvents use the tracker and Firebase handles. sendEvents
 * fans out to both analytics services and then to sendCFSLog, which waits for getMyIP before
 * writing. The IP lookup result is cached across calls in lastMyIP and lastGetMyIP.
 */
package net.evvotec.app.tcapp

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FieldValue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import net.evvotec.app.tcapp.WebAPIs.base.IPIFYServer
import net.evvotec.app.tcapp.WebAPIs.response.GetMyIPResponse
import net.evvotec.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TCAnalytic {
    private val TAG = "TCAnalytic"
    private var mTracker: Tracker? = null
    private var mActivity: Activity? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Time of the last IP response that reached onResponse. It stays null until then, so the first
     * getMyIP call always goes to the network.
     */
    private var lastGetMyIP: Date? = null

    private var uuid = ""
    /**
     * Only the most recent screen is remembered, so the sequence A, B, A still sends three hits.
     */
    private var lastScreen = ""
    private var lastMyIP = ""
    private val expireTime = 1000L * 60 * 15 // 15 นาที

    /**
     * Client id read from the tracker's "&cid" field and copied into every Firestore log document.
     */
    var google_cid: String = ""

    /**
     * Dereferences mActivity with !!, so it must run after getInstant has set the activity.
     */
    fun setupAnalytic(){
        val application = mActivity!!.application as MyApplication
        mTracker = application.defaultTracker

        /* Enable advertising ID collection */
        mTracker!!.enableAdvertisingIdCollection(true)
        google_cid = mTracker!!.get("&cid")

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity!!)

        uuid = Utils.getAppInstallationId(mActivity!!)
    }

    fun sendScreens(scr: String){
        // Repeated consecutive names are dropped. For example, "Home", "Home", "EPG" sends two
        // hits.
        if (lastScreen == scr) return

        mTracker!!.setScreenName(scr)
        mTracker!!.send(HitBuilders.ScreenViewBuilder().build())

        Log.d(TAG, "sendScreens: $scr")

        val bundle = Bundle()
        bundle.putString("screeName", scr)
        mFirebaseAnalytics!!.logEvent("Screen", bundle)

        lastScreen = scr
    }

    fun sendEvents(screen: String?, cat:String?, act:String?, data:String?,
                   nam_channel_th: String?, nam_epg_th: String?,
                   nam_program_th: String?, program_type_name_th: String?,
                   item_index: Int){

        // With channel "Ch3" and data "play", the label becomes "Ch3,play". An empty or null
        // channel leaves the data alone as the label.
        var vData = if (TextUtils.isEmpty(nam_channel_th))
            data else nam_channel_th + "," + data

        mTracker!!.send(HitBuilders.EventBuilder().setCategory(cat).setAction(act).setLabel(vData).build())

        val bundle = Bundle()
        bundle.putString("Action", act)
        bundle.putString("Data", data)
        // toString() on a null nullable turns null arguments into the text "null", both here and
        // in the values passed to sendCFSLog.
        mFirebaseAnalytics!!.logEvent(cat.toString(), bundle)

        sendCFSLog(screen.toString(), cat.toString(), data.toString(),
                nam_channel_th.toString(), nam_epg_th.toString(),
                nam_program_th.toString(), program_type_name_th.toString(),
                item_index)
    }

    @SuppressLint("SimpleDateFormat")
    fun sendCFSLog(screen: String, cat:String, data: String,
                   nam_channel_th: String, nam_epg_th: String,
                   nam_program_th: String, program_type_name_th: String,
                   item_index: Int) {

        val map = HashMap<String, Any>()
        map["app_name"] = mActivity!!.resources.getString(R.string.app_name)
        map["app_version"] = mActivity!!.resources.getString(R.string.app_version)
        map["device_brand_model"] = getDeviceName()
        map["google_cid"] = google_cid
        map["event_action"] = cat
        map["event_data"] = data
        map["event_screen"] = screen
        // Device-local wall time; time_stamp below is filled in by the Firestore server instead.
        val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        map["event_time"] = currentTime
        map["id_firebase_uid"] = Globals.getFirebaseUID()
        // This entry is overwritten in the callback before the document is added.
        map["ip_address"] = ""
        map["latitude"] = Globals.getLocationLatitude()
        map["longitude"] = Globals.getLocationLongitude()
        map["nam_channel_th"] = nam_channel_th
        map["nam_epg_th"] = nam_epg_th
        map["nam_program_th"] = nam_program_th
        map["os_platform"] = "Android " + android.os.Build.VERSION.RELEASE
        map["program_type_name_th"] = program_type_name_th
        map["uuid"] = Globals.getUUID()
        map["time_stamp"] = FieldValue.serverTimestamp()
        map["item_index"] = item_index

        Log.d(TAG, "sendCFSLog: $cat : $nam_channel_th : $nam_program_th : $nam_epg_th : $program_type_name_th")

        // The document is only added inside the callback. That happens synchronously on a cache
        // hit and asynchronously after the network call otherwise.
        getMyIP(object : GetMyIPCallback{
            override fun onGetMyIP(ip: String) {
                map["ip_address"] = ip
                MyFirebaseDBUtil.firestore.collection("/log").add(map)
            }
        })
    }

    fun getMyIP(callback: GetMyIPCallback){
        // If a response arrived at 10:00, a call at 10:14 reuses lastMyIP, while a call at 10:16
        // queries again.
        if (lastGetMyIP!=null && Date().time - lastGetMyIP!!.time < expireTime){
            callback.onGetMyIP(lastMyIP)
            return
        }

        IPIFYServer.createService().GetMyIP().enqueue(object : Callback<GetMyIPResponse> {
            // lastGetMyIP is not updated here, so the next call retries the network. Callers get
            // the previous value, which is "" before any success.
            override fun onFailure(call: Call<GetMyIPResponse>?, t: Throwable?) {
                callback.onGetMyIP(lastMyIP)
            }

            override fun onResponse(call: Call<GetMyIPResponse>?, response: Response<GetMyIPResponse>?) {
                // A non-successful HTTP status stores "" and still stamps lastGetMyIP, so the
                // empty value is served until the cache expires. A null body yields the text
                // "null".
                lastMyIP = if (response!!.isSuccessful){
                    val res = response.body()
                    res?.ip.toString()
                } else ""

                lastGetMyIP = Date()
                callback.onGetMyIP(lastMyIP)
            }
        })
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The startsWith check is case-sensitive. MANUFACTURER "Xiaomi" with MODEL "Xiaomi Mi 9"
        // gives "Xiaomi Mi 9", and "samsung" with "SM-G960F" gives "Samsung SM-G960F".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else capitalize(manufacturer) + " " + model
    }

    /**
     * Upper-cases the first letter after the start or after whitespace and leaves other letters
     * unchanged. Non-letters do not consume the flag, so "2nd phone" becomes "2Nd Phone".
     */
    private fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true

        val phrase = StringBuilder()
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    interface GetMyIPCallback{
        fun onGetMyIP(ip: String)
    }

    companion object {
        private var instance: TCAnalytic? = null

        /**
         * The activity is replaced and setup is repeated on each call, even when the instance
         * already exists.
         */
        fun getInstant(act: Activity): TCAnalytic {
            if (instance == null) instance = TCAnalytic()
            instance!!.mActivity = act
            instance!!.setupAnalytic()

            return instance!!
        }
    }

}
