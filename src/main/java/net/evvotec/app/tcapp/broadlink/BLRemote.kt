/*
 * Wraps the BroadLink SDK so the app can choose one IR blaster as its default device, keep that
 * choice in shared preferences and send or learn IR codes through it. sdkInit must succeed before
 * the discovery and lookup calls give useful results. setDefaultDevice registers the device with
 * the local device manager, starts a script download and saves the device as JSON.
 * getRemoteCodesFromFirebase fills a per-button code table, and transmitIrCode sends an entry from
 * it only when the device script exists on disk. The tasks share the current device in mDNADevice:
 * setDefaultDevice and QueryRemoteStatusTask set it, while removeDefaultDevice and a failed
 * download with no script file clear it.
 */
package net.evvotec.app.tcapp.broadlink

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock
import android.util.Log

import cn.com.broadlink.sdk.BLLet
import cn.com.broadlink.sdk.data.controller.BLDNADevice
import cn.com.broadlink.sdk.data.controller.BLStdData
import cn.com.broadlink.sdk.param.controller.BLConfigParam
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam
import cn.com.broadlink.sdk.param.controller.BLStdControlParam
import cn.com.broadlink.sdk.result.controller.BLDownloadScriptResult
import cn.com.broadlink.sdk.result.controller.BLQueryResoureVersionResult
import cn.com.broadlink.sdk.result.controller.BLStdControlResult

import com.alibaba.fastjson.JSON
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.gson.GsonBuilder

import java.io.File

import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.MyFirebaseDBUtil
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.Remote.TCRemote
import net.evvotec.app.tcapp.broadlink.data.BLDevProfileInfo
import net.evvotec.app.tcapp.broadlink.util.BLLocalDeviceManager
import net.evvotec.app.tcapp.broadlink.util.BLUtils

/**
 * Holds mutable device state shared by every caller of getInstant. The context passed to the first
 * getInstant call is the one kept, and later contexts are ignored.
 */
class BLRemote (context: Context) {

    /**
     * Changed only by sdkInit and sdkFinish, and read through isSdkInitialized.
     */
    private var bSdkInitialized = false

    /**
     * SUCCESS is also the value compared against the status fields of SDK results throughout this
     * class.
     */
    val SUCCESS = 0
    /**
     * sdkInit returns this when no Firebase UID is available.
     */
    val ERROR_NOT_LOGIN = -3003
    val ERROR_NO_DEVICE = -3103
    val ERROR_NO_WIFI = -1
    val ERROR_EMPTY_IR_CORE = -2
    val ERROR_INVALID_IR_CORE = -3
    /**
     * sdkInit returns this when the SDK's native library cannot be linked.
     */
    val ERROR_NATIVE_LIBRARY = -4

    /**
     * The device that the tasks control. Every background task reads its did or pid when it runs,
     * not when it was started.
     */
    private var mDNADevice: BLDNADevice? = null
    /**
     * Written only by StudyIrTask, on a successful learn.
     */
    private var mIrCodeStr = ""
    /**
     * Written by QueryRemoteStatusTask from the state code it gets back.
     */
    private var bDeviceOnline = false
    /**
     * Indexed by TCRemote.RemoteButtonId.id. A null slot means no code has been loaded for that
     * button.
     */
    private var mRemoteCodes: Array<String?> = arrayOfNulls(TCRemote.TOTAL_REMOTE_BUTTON)
    private var mContext: Context = context
    private var mDatabase = MyFirebaseDBUtil.database.reference

    companion object {
        internal val TAG = BLRemote::class.java.simpleName

        private var instance: BLRemote? = null
        /**
         * Creates the instance on first use and returns that same object afterwards.
         */
        fun getInstant(context: Context): BLRemote {
            if (instance == null) {
                instance = BLRemote(context)
            }
            return instance!!
        }

        const val CONTROL_ACT_SET = "set"
        const val CONTROL_ACT_GET = "get"

        private val PREF_DEFAULT_BLDNA_DEVICE = "PREF_DEFAULT_BLDNA_DEVICE"

        /**
         * Maps SDK device type codes to drawables. Several types share one image, and any code not
         * listed gets the generic icon.
         */
        fun getDeviceImageResIdByType(devType: Int): Int {
            return when (devType) {
                10004 -> R.drawable.icon_broadlink    // A1
                20149 -> R.drawable.icon_broadlink    // MP1
                10127 -> R.drawable.image_broadlink_rm_mini    // RM Mini Shate
                10123 -> R.drawable.image_broadlink_rm_pro    // RM2 Pro Plus BL
                10115, 10108 -> R.drawable.image_broadlink_rm_home    // RM2 Home Plus
                10039 -> R.drawable.image_broadlink_rm_mini    // RM Mini
                10119 -> R.drawable.image_broadlink_rm_pro    // RM2 Pro Plus2
                10026 -> R.drawable.image_broadlink_rm_pro    // RM2 Pro Plus
                10045 -> R.drawable.image_broadlink_rm_pro    // RMPRO Phicomm
                10002 -> R.drawable.image_broadlink_rm_pro    // RM2
                else -> R.drawable.icon_broadlink     // Icon Default
            }
        }

        /**
         * Exact codes are matched before the range, so 30014 gives "SP3" even though it lies in
         * 30000..31000. 31001 and 31002 are outside that range, so they need their own entry to
         * give "Honeywell SP2".
         */
        fun getDeviceNameByType(devType: Int): String {
            return when (devType) {
                0 -> "SP1"
                10001 -> "SP2"
                10002 -> "RM2"
                10004 -> "A1"
                10009, 31001, 10010, 31002 -> "Honeywell SP2"
                10016 -> "SPMini"
                10024 -> "SPMini2"
                10026 -> "RM2 Pro Plus"
                10035, 10046 -> "OEM branded SPMini"
                10038 -> "SPMiniPlus"
                10039 -> "RM Mini"
                10045 -> "RM Pro Phicomm"
                10108 -> "RM2 Home Plus GDT"
                10115 -> "RM2 Home Plus"
                10119 -> "RM2 Pro Plus2"
                10123 -> "RM2 Pro Plus BL"
                10127 -> "RM Mini Shate"
                20149 -> "MP1"
                30014 -> "SP3"
                else -> when (devType) {
                    in 30000..31000 -> "OEM branded SPMini2"
                    else -> "Unknown Model"
                }
            }
        }

        /**
         * Names the codes returned by the remote-state query. QueryRemoteStatusTask treats 1 and 2
         * as online.
         */
        fun getDeviceState(stateCode: Int): String {
            return when (stateCode) {
                1 -> "LOCAL"
                2 -> "REMOTE"
                3 -> "OFFLINE"
                else -> "UNKNOWN"
            }
        }
    }

    /**
     * Returns SUCCESS at once if the SDK is already initialized. The SDK is not initialized while
     * no user is logged in, so this can be called again after login.
     */
    fun sdkInit(): Int {
        if (isSdkInitialized()) {
            return SUCCESS
        }
        val firebaseUID = Globals.getFirebaseUID()
        if (firebaseUID.isEmpty()) {
            return ERROR_NOT_LOGIN
        }
        try {
            val param = BLConfigParam()
            param.put("CONTROLLER_JNI_LOG_LEVEL", "4")
            param.put("CONTROLLER_REMOTE_TIMEOUT", "8000")
            param.put("CONTROLLER_LOCAL_TIMEOUT", "8000")
            // Only UnsatisfiedLinkError is caught here. Any other throwable from init propagates
            // and leaves the flag false.
            BLLet.init(MyApplication.getAppContext(), param)
            BLLet.DebugLog.off()
            // The flag is set only after init and DebugLog.off have both returned without
            // throwing.
            bSdkInitialized = true
            Log.d(TAG, "BroadLink SDK Initialized")
        } catch (e: UnsatisfiedLinkError) {
            Log.w(TAG, "BroadLink SDK Initializing Failed!!")
            e.printStackTrace()
            return ERROR_NATIVE_LIBRARY
        }
        return SUCCESS
    }

    /**
     * Exceptions from finish are swallowed. If finish throws, the flag stays true.
     */
    fun sdkFinish() {
        try {
            BLLet.finish()
            bSdkInitialized = false
        } catch (e: Exception) {
        }
    }

    fun isSdkInitialized() = bSdkInitialized

    fun deviceManager(): BLLocalDeviceManager = BLLocalDeviceManager.getInstance()

    /**
     * A null device list counts as zero.
     */
    fun countAllDevice(): Int {
        return deviceManager().localDevices?.size ?: 0
    }

    /**
     * Counts the devices registered through addDeviceIntoSDK, which setDefaultDevice keeps to the
     * one chosen device.
     */
    fun countMyDevice(): Int {
        return deviceManager().devicesAddInSDK?.size ?: 0
    }

    fun getAllDeviceList(): List<BLDNADevice>? {
        return deviceManager().localDevices
    }

    fun getMyDeviceList(): List<BLDNADevice>? {
        return deviceManager().devicesAddInSDK
    }

    fun hasDefaultDevice(): Boolean {
        return getDefaultDevice() != null
    }

    /**
     * Reports whether the saved default device is among the devices the SDK currently sees,
     * matching by did. It returns false before initialization or when nothing is saved.
     */
    fun foundDefaultDevice(): Boolean {
        if (!isSdkInitialized()) {
            return false
        }
        val defaultDevice = getDefaultDevice() ?: return false
        var found = false
        getAllDeviceList()?.forEach {
            if (it.did == defaultDevice.did) {
                found = true
                // return@forEach only ends the current lambda call, so the loop goes on, but found
                // cannot go back to false once it is set.
                return@forEach
            }
        }
        return found
    }

    /**
     * Checks the SDK's registered list, not the saved preference. A null device has a null did, so
     * it matches only an entry whose did is also null.
     */
    fun isDefaultDevice(device: BLDNADevice?): Boolean {
        var f = false
        getMyDeviceList()?.forEach {
            if (device?.did == it.did) {
                f = true
                return@forEach
            }
        }
        return f
    }

    /**
     * Deserializes a new object on every call. If the preferences are unavailable, jsonDev is null
     * rather than "", and Gson's fromJson returns null for null input.
     */
    fun getDefaultDevice(): BLDNADevice? {
        val jsonDev = MyApplication.getDefaultSharedPreferences()?.getString(PREF_DEFAULT_BLDNA_DEVICE, "")
        if (jsonDev == "") {
            return null
        } else {
            // This date format must match the one used when saving in setDefaultDevice, or the
            // round trip can fail.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            return gson.fromJson(jsonDev, BLDNADevice::class.java)
        }
    }

    /**
     * A null device is ignored. Otherwise every registered device is removed first, so only the
     * new one stays registered.
     */
    fun setDefaultDevice(device: BLDNADevice?) {
        if (device == null) {
            return
        }
        getMyDeviceList()?.forEach {
            deviceManager().removeDeviceFromSDK(it.did)
        }
        // Assigned before scriptDownload because the download task reads mDNADevice.pid on its
        // background thread.
        mDNADevice = device
        deviceManager().addDeviceIntoSDK(device)
        // Runs asynchronously. The device is saved and listeners are notified without waiting for
        // the download result.
        scriptDownload()
        val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
        val jsonDev = gson.toJson(device, BLDNADevice::class.java)
        MyApplication.getDefaultSharedPreferences()?.edit()?.putString(PREF_DEFAULT_BLDNA_DEVICE, jsonDev)?.apply()
        // Only a foreground activity that implements TCRemoteStatusListener is told that the
        // status changed.
        if (MyApplication.getForegroundActivity() is TCRemote.TCRemoteStatusListener) {
            (MyApplication.getForegroundActivity() as TCRemote.TCRemoteStatusListener?)?.onTCRemoteStatusChanged()
        }
    }

    /**
     * Unregisters only the given did and writes "" to the preference, which getDefaultDevice reads
     * as no default.
     */
    fun removeDefaultDevice(device: BLDNADevice?) {
        if (device == null) {
            return
        }
        mDNADevice = null
        deviceManager().removeDeviceFromSDK(device.did)
        MyApplication.getDefaultSharedPreferences()?.edit()?.putString(PREF_DEFAULT_BLDNA_DEVICE, "")?.apply()
        if (MyApplication.getForegroundActivity() is TCRemote.TCRemoteStatusListener) {
            (MyApplication.getForegroundActivity() as TCRemote.TCRemoteStatusListener?)?.onTCRemoteStatusChanged()
        }
    }

    /**
     * Starts DownLoadScriptTask on the shared AsyncTask executor.
     */
    private fun scriptDownload(): AsyncTask<Void, Void, BLDownloadScriptResult> {
        return DownLoadScriptTask().execute()
    }

    fun scriptVersion(): AsyncTask<Void, Void, BLQueryResoureVersionResult> {
        return QueryScriptVersionTask().execute()
    }

    /**
     * Uses whatever device mDNADevice holds at the time of the call.
     */
    fun queryDeviceProfile(): BLDevProfileInfo? {
        return queryDeviceProfile(mDNADevice)
    }

    /**
     * Runs the SDK query on the calling thread and parses the profile JSON with fastjson. It
     * returns null for a null device, a null result or a non-zero status.
     */
    fun queryDeviceProfile(device: BLDNADevice?): BLDevProfileInfo? {
        if (device != null) {
            val stringResult = BLLet.Controller.queryProfileByPid(device.pid)
            if (stringResult != null && stringResult.status == SUCCESS) {
                val profile = stringResult.profile
                Log.d(TAG,"device profile: $profile")
                return JSON.parseObject(profile, BLDevProfileInfo::class.java)
            }
        }
        return null
    }

    /**
     * True only when a device is set and the script path the SDK reports for its pid exists as a
     * file. transmitIrCode uses this to decide whether to send.
     */
    fun scriptFileExist(): Boolean {
        val device = mDNADevice ?: return false

        val instruction = BLLet.Controller.queryScriptPath(device.pid)
        val fileScript = File(instruction)
        return fileScript.exists()
    }

    /**
     * Reads stb/<current STB name>/broadlink once. Each key must be a RemoteButtonId name, and its
     * value is stored as a string at that button's id. Buttons missing from the snapshot keep
     * their old codes, and a cancelled read is ignored.
     */
    fun getRemoteCodesFromFirebase() {
        val myStb = TCRemote.getInstant(MyApplication.getAppContext()).currentStbName
        val fbPath = "stb/$myStb/broadlink"
        mDatabase?.child(fbPath)?.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError?) {
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (!dataSnapshot.exists())
                    return

                // A value that is not a map ends the callback without changing any codes.
                val rcMap = dataSnapshot.value as? HashMap<*, *> ?: return
                rcMap.entries.forEach {
                    try {
                        mRemoteCodes[TCRemote.RemoteButtonId.valueOf(it.key.toString()).id] = it.value.toString()
                    } catch (e: IllegalArgumentException) {
                        // Keys that are not RemoteButtonId names are logged and skipped, and the
                        // remaining entries are still processed.
                        Log.w(TAG, "Invalid remote button")
                    }
                }
            }
        })
    }

    /**
     * Posts one send per digit, spaced by RC_GAP. For "105", button 1 is sent at 0, button 0 at
     * RC_GAP and button 5 at 2*RC_GAP. The digit's value is used directly as the index into
     * mRemoteCodes, and a non-digit character throws NumberFormatException. Handler() uses the
     * calling thread's looper.
     */
    fun transmitIrCodeChNumber(ch_number: String) {
        ch_number.toCharArray().forEachIndexed { index, c ->
            val r_id = Integer.parseInt(c.toString())
            Handler().postDelayed({ transmitIrCode(r_id) }, index * TCRemote.RC_GAP)
        }
    }

    /**
     * Sends the stored code for r_id through SendIrTask. It only logs when no code is stored for
     * that button.
     */
    fun transmitIrCode(r_id: Int) {
        if (scriptFileExist()) {
            val sendIrCode = mRemoteCodes[r_id]
            if (sendIrCode == null) {
                Log.w(TAG, "WARNING: Empty BroadLink remote code")
                return
            }
            sendIrCode(sendIrCode)
        } else {
            // Without a script file nothing is sent. A fixed message is shown only when a
            // foreground activity exists.
            if (MyApplication.getForegroundActivity() != null) {
                BLUtils.toastShow(MyApplication.getForegroundActivity(), "\u0e01\u0e32\u0e23\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32 BroadLink \u0e44\u0e21\u0e48\u0e2a\u0e21\u0e1a\u0e39\u0e23\u0e13\u0e4c!\n\u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07")
            }
        }
    }

    /**
     * Running this task also replaces mDNADevice with the device passed in.
     */
    fun queryRemoteState(dnaDevice: BLDNADevice): AsyncTask<BLDNADevice, Void, Int> {
        return QueryRemoteStatusTask().execute(dnaDevice)
    }

    /**
     * Starts learning on the current device. The learned code lands in mIrCodeStr, and the
     * returned task exposes the raw result.
     */
    fun studyIrCode(): AsyncTask<Void, Void, BLStdControlResult> {
        return StudyIrTask().execute()
    }

    /**
     * A null string is passed to the task as the value to send.
     */
    fun sendIrCode(irCodeStr: String?): AsyncTask<String, Void, BLStdControlResult> {
        return SendIrTask().execute(irCodeStr)
    }

    /**
     * deviceConfig blocks, so it runs on a new thread. The start and end callbacks are posted
     * through handler, and the end callback is posted whether or not configuration succeeded.
     * Results are only logged.
     */
    fun startEasyConfig(deviceConfigParam: BLDeviceConfigParam, devConfigListener: EasyConfigListener) {
        Thread(Runnable {
            handler.post({ devConfigListener.easyConfigStart() })
            val model = BLLet.Controller.deviceConfig(deviceConfigParam)
            if (model.succeed()) {
                Log.d(TAG, "EasyConfig: Device IP: " + model.devaddr)
                Log.d(TAG, "EasyConfig: Device ID: " + model.did)
                Log.d(TAG, "EasyConfig: MAC Address: " + model.mac)
            }
            handler.post({ devConfigListener.easyConfigEnd() })
        }).start()
    }

    fun cancelEasyConfig() {
        BLLet.Controller.deviceConfigCancel()
    }

    /**
     * Created when BLRemote is constructed, so it posts to the looper of the thread that first
     * called getInstant.
     */
    internal var handler: Handler = Handler()

    interface EasyConfigListener {
        fun easyConfigStart()
        fun easyConfigEnd()
    }

    /**
     * Queries the device's remote state while a progress dialog is shown, if an activity is in the
     * foreground, and then records online or offline.
     */
    private inner class QueryRemoteStatusTask : AsyncTask<BLDNADevice, Void, Int>() {
        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            if (MyApplication.getForegroundActivity() != null) {
                progressDialog = ProgressDialog(MyApplication.getForegroundActivity())
                progressDialog!!.setMessage("Querying Status...")
                progressDialog!!.show()
            }
        }

        /**
         * Has the side effect of making this device the current mDNADevice for all later tasks.
         */
        override fun doInBackground(vararg params: BLDNADevice): Int? {
            mDNADevice = params[0]
            return BLLet.Controller.queryDeviceRemoteState(mDNADevice?.did)
        }

        override fun onPostExecute(state: Int?) {
            super.onPostExecute(state)
            progressDialog?.dismiss()
            // States 1 and 2 count as online; getDeviceState names them "LOCAL" and "REMOTE". A
            // null state and every other code count as offline.
            if (state == null || (state != 1 && state != 2)) {
                bDeviceOnline = false
                BLUtils.toastShow(MyApplication.getAppContext(), "This device is offline")
            } else {
                bDeviceOnline = true
                BLUtils.toastShow(MyApplication.getAppContext(), "This device is online")
            }

        }
    }

    /**
     * Puts the device into learning mode with "irdastudy", then polls "irda" every 500 ms until
     * the device returns data, the dialog is cancelled or the time passes 60000 ms. After 121
     * sleeps mQueryTime is 60500, so the flag is cleared, though that iteration still runs one
     * final get.
     */
    inner class StudyIrTask : AsyncTask<Void, Void, BLStdControlResult>() {
        var mQueryIr = false
        private var progressDialog: ProgressDialog? = null
        private var mQueryTime = 0

        override fun onPreExecute() {
            super.onPreExecute()

            if (MyApplication.getForegroundActivity() != null) {
                progressDialog = ProgressDialog(MyApplication.getForegroundActivity())
                progressDialog!!.setMessage("Learning...")
                // Cancelling only clears the flag, so the loop stops at its next check, up to 500
                // ms later.
                progressDialog!!.setOnCancelListener({ dialogInterface -> mQueryIr = false })
                progressDialog!!.show()
            }
        }

        override fun doInBackground(vararg params: Void): BLStdControlResult? {
            // Operate device learn infrared.
            val cmd = BLStdControlParam()
            cmd.setAct(CONTROL_ACT_SET)
            cmd.params.add("irdastudy")
            val csr = BLLet.Controller.dnaControl(mDNADevice?.did, null, cmd)
            if (csr != null && csr.status == SUCCESS) {
                // Polling starts only if the SDK accepted the learn command.
                mQueryIr = true
                while (mQueryIr) {
                    SystemClock.sleep(500)
                    mQueryTime += 500
                    if (mQueryTime > 60 * 1000) {
                        mQueryIr = false
                    }
                    // Get the infrared data learned by the device.
                    val cmdGet = BLStdControlParam()
                    cmdGet.setAct(CONTROL_ACT_GET)
                    cmdGet.params.add("irda")
                    val csrGet = BLLet.Controller.dnaControl(mDNADevice?.did, null, cmdGet)
                    if (csrGet != null && csrGet.status == SUCCESS) {
                        mQueryIr = false
                        return csrGet
                    }
                }
            }
            return null
        }

        override fun onPostExecute(stdControlResult: BLStdControlResult?) {
            super.onPostExecute(stdControlResult)
            progressDialog?.dismiss()
            if (stdControlResult != null
                    && stdControlResult.status == SUCCESS) {
                try {
                    // Takes the first value of the first parameter. Any failure along the way is
                    // swallowed and leaves mIrCodeStr unchanged.
                    mIrCodeStr = (stdControlResult.data.vals[0]?.get(0)?.`val` as? String)!!
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Sends one code as a single value under the "irda" parameter with the set action.
     */
    private inner class SendIrTask : AsyncTask<String, Void, BLStdControlResult>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): BLStdControlResult {
            // Send IR code to device
            val value = BLStdData.Value<String>()
            value.`val` = params[0]
            val values = ArrayList<BLStdData.Value<String>>()
            values.add(value)
            val cmd = BLStdControlParam()
            cmd.setAct(CONTROL_ACT_SET)
            cmd.params.add("irda")
            cmd.vals.add(values)
            val csr = BLLet.Controller.dnaControl(mDNADevice?.did, null, cmd)
            // A null SDK result is replaced with a new, empty result object.
            if (csr == null) {
                val csrFailed = BLStdControlResult()
                return csrFailed
            }
            return csr
        }

        /**
         * Logs the failure and shows a toast with the result's message whenever the status is not
         * SUCCESS.
         */
        override fun onPostExecute(stdControlResult: BLStdControlResult?) {
            super.onPostExecute(stdControlResult)
            if (stdControlResult == null
                    || stdControlResult.status != SUCCESS) {
                Log.w(TAG, "FAILED: Can not send BroadLink remote code")
                BLUtils.toastShow(MyApplication.getAppContext(), "Send Failed " + stdControlResult!!.msg)
            }
        }
    }

    /**
     * Fetches the script version for the current device's pid and logs the first entry on success.
     */
    inner class QueryScriptVersionTask : AsyncTask<Void, Void, BLQueryResoureVersionResult>() {
        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            if (MyApplication.getForegroundActivity() != null) {
                progressDialog = ProgressDialog(MyApplication.getForegroundActivity())
                progressDialog!!.setMessage("Script Version Requesting...")
                progressDialog!!.show()
            }
        }

        override fun doInBackground(vararg params: Void): BLQueryResoureVersionResult {
            return BLLet.Controller.queryScriptVersion(mDNADevice?.pid)
        }

        override fun onPostExecute(result: BLQueryResoureVersionResult?) {
            super.onPostExecute(result)
            progressDialog?.dismiss()
            if (result != null && result.status == SUCCESS) {
                val version = result.versions[0]
                Log.d(TAG, "Script Version ：" + version.version)
            }
        }
    }

    /**
     * Downloads the control script for the current device's pid. The progress dialog appears only
     * while BroadLinkSetupActivity is in the foreground.
     */
    inner class DownLoadScriptTask : AsyncTask<Void, Void, BLDownloadScriptResult>() {
        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            if (MyApplication.getForegroundActivity() != null && MyApplication.getForegroundActivity() is BroadLinkSetupActivity) {
                progressDialog = ProgressDialog(MyApplication.getForegroundActivity())
                progressDialog!!.setMessage("Script Downloading...")
                progressDialog!!.show()
            }
        }

        override fun doInBackground(vararg params: Void): BLDownloadScriptResult {
            return BLLet.Controller.downloadScript(mDNADevice?.pid)
        }

        /**
         * On failure, the device is dropped only if no script file is already on disk. A device
         * whose script was downloaded earlier stays usable.
         */
        override fun onPostExecute(result: BLDownloadScriptResult?) {
            super.onPostExecute(result)
            progressDialog?.dismiss()
            if (result == null || result.status != SUCCESS) {
                if (!scriptFileExist()) {
                    // Clearing the device makes scriptFileExist return false, so transmitIrCode
                    // shows its message instead of sending.
                    mDNADevice = null
                    if (MyApplication.getForegroundActivity() != null) {
                        BLUtils.toastShow(MyApplication.getForegroundActivity(), "\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e44\u0e21\u0e48\u0e2a\u0e33\u0e40\u0e23\u0e47\u0e08\n\u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e43\u0e2b\u0e21\u0e48\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07")
                    }
                }
            } else {
                Log.d(TAG, "Script Path：" + result.savePath)
            }
        }
    }
}
