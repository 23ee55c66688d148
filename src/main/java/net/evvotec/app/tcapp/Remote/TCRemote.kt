/*
 * Sends set-top-box remote button presses and keeps the viewer's current box and dish profile,
 * acting as a process-wide singleton from getInstant. initInfraRed must run first: it detects the
 * phone's IR transmitter, and that choice later decides where getRemoteCodes loads codes from and
 * where infraredTransmit sends them. A phone with a built-in emitter gets pulses through the
 * infrared library. A phone without one plays the signal as audio through the headphone jack,
 * either as a PCM tone built from pulse timings or as a WAV file made by the Tasogo library. A
 * headset broadcast receiver and a confirmation dialog track whether an IR module is plugged in,
 * and the stream volume is raised for sending and lowered again afterwards.
 */
package net.evvotec.app.tcapp.Remote

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaPlayer
import android.os.Handler
import android.os.Vibrator
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.obd.infrared.InfraRed
import com.obd.infrared.log.LogToAir
import com.obd.infrared.log.Logger
import com.obd.infrared.patterns.PatternAdapter
import com.obd.infrared.patterns.PatternConverter
import com.obd.infrared.patterns.PatternType
import com.obd.infrared.transmit.TransmitInfo
import com.obd.infrared.transmit.TransmitterType
import com.tasogo.RemoteLib.Remote_obj
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Arrays
import kotlin.math.sin
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.MyFirebaseDBUtil
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCRemoteDialogFragment
import net.evvotec.app.tcapp.WebAPIs.datamodel.STBChannel
import net.evvotec.app.tcapp.broadlink.BLRemote
import net.evvotec.util.Utils

class TCRemote {

    /**
     * Indexed by RemoteButtonId.id, so the size TOTAL_REMOTE_BUTTON must match the 17 enum
     * entries.
     */
    private val remoteHexCodes = arrayOfNulls<String>(TOTAL_REMOTE_BUTTON) // HEX CODES  from firebase, might be different by STB
    /**
     * Holds the Tasogo code strings, indexed by RemoteButtonId.id and filled asynchronously by
     * getRemoteTasogoCodes.
     */
    private val mRemoteTasogoCodes = arrayOfNulls<String>(TOTAL_REMOTE_BUTTON) // Tasgo CODES from firebase, might be different by STB
    private val TrueBoxs = arrayListOf("TruePlatinum", "TrueDigital")
    private val USE_TASOGO_REMOTE_SDK = true

    //profile
    var needUpdateUI = true
    var needReloadSTB = true
    var dishTypeNameList = java.util.ArrayList<String>()
    var stbNameList = arrayListOf<String>()
    var stbChannelList = arrayListOf<STBChannel>()
    var currentStbName: String = ""
    var currentDishIndex = -1
    /**
     * The music volume saved before it was raised to the maximum; -1 means nothing is saved.
     */
    var currentStreamMusic = -1

    private var mContext: Context? = null
    private var mDatabase: DatabaseReference? = null
    private var mTransmitterType: TransmitterType? = null
    private var mMediaPlayer: MediaPlayer? = null

    var log: LogToAir? = null
    var infraRed: InfraRed? = null
    var remoteTasogo: Remote_obj? = null
    var hasJack = false
    var isUpSideDown = false

    var currentStbId = 0
    var currentDishId = 0

    //UI
    private var mIRSignImage: ImageView? = null
    private var mJackConfirmDialog: TCRemoteDialogFragment? = null
    private var mJackReceiver: HeadsetIntentReceiver

    companion object {
        private const val TAG = "TCRemote"
        private var instance: TCRemote? = null

        const val RC_GAP = 500L

        const val TOTAL_REMOTE_BUTTON = 17

        const val FREQ_OF_TONE = 38000
        const val SAMPLE_RATE = 44100
        const val DEFAULT_RHEX = "00FF30CF"

        /**
         * Creates the instance lazily and keeps the first context it is given, so later contexts
         * passed here are ignored.
         */
        fun getInstant(context: Context) = instance ?: TCRemote(context).also { instance = it }
    }


    constructor(context: Context) {
        mJackReceiver = HeadsetIntentReceiver()
        mContext = context
        mDatabase = MyFirebaseDBUtil.database.reference
    }

    /**
     * Falls back to the first box name and stores it, so later calls return the same box even
     * after the list changes.
     */
    fun getCurrentActiveStbName(): String {

        if (stbNameList.size == 0)
            return ""

        if (currentStbName.isEmpty())
            currentStbName = stbNameList.first()

        return currentStbName
    }

    fun getCurrentDishTypeName(): String {

        if (dishTypeNameList.size == 0)
            return ""

        // An index of -1 or one past the end is reset to 0 and kept, so this getter also repairs
        // currentDishIndex.
        if (currentDishIndex == -1 || currentDishIndex >= dishTypeNameList.size)
            currentDishIndex = 0

        return dishTypeNameList[currentDishIndex]
    }

    fun getCurrentDishNodeName(): String {

        if (dishTypeNameList.size == 0)
            return ""

        if (currentDishIndex == -1 || currentDishIndex >= dishTypeNameList.size)
            currentDishIndex = 0

        return getSATNode(dishTypeNameList[currentDishIndex])
    }

    /**
     * Maps the display names "C-Band" and "KU-Band" to their database node names; any other name
     * is used as the node name unchanged.
     */
    fun getSATNode(SATName: String): String {
        return when (SATName) {
            "C-Band" -> "channelC"
            "KU-Band" -> "channelKU"
            else -> SATName
        }
    }

    private fun getRemoteHexCodes() {

        // Every slot is reset to the default first, so buttons the database leaves out still send
        // DEFAULT_RHEX.
        Arrays.fill(remoteHexCodes, DEFAULT_RHEX)

        // The True boxes send raw codes from RCRawCode in infraredTransmitHEX, so nothing is
        // loaded for them.
        if (TrueBoxs.contains(currentStbName))
            return // do not use default

        val path = "stb/" + currentStbName + "/remote"
        var ref: DatabaseReference? = mDatabase?.child(path) ?: return

        // The listener runs later, so codes sent before the read finishes are still the defaults.
        ref?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (!dataSnapshot.exists())
                    return

                val buttons = dataSnapshot.value as? HashMap<*, *> ?: return

                for (button in buttons.entries) {
                    var r_id = 0
                    var r_hex = DEFAULT_RHEX

                    // Each child is a map holding "r_id" and "r_hex"; a child with no "r_id"
                    // writes slot 0.
                    val detail = button.value as HashMap<*, *>

                    for (key in detail.entries) {
                        if (key.key.toString() == "r_id")
                            r_id = key.value.toString().toInt()
                        else if (key.key.toString() == "r_hex")
                            r_hex = key.value.toString()
                    }
                    remoteHexCodes[r_id] = r_hex
                }

            }

            override fun onCancelled(databaseError: DatabaseError?) {}
        })
    }

    private fun getRemoteTasogoCodes() {

        // Unlike the hex path, this array is not reset first, so entries loaded for an earlier box
        // stay until the new box overwrites them.
        if (TrueBoxs.contains(currentStbName))
            return // do not use default

        val path = "stb/" + currentStbName + "/remote_tasgo"
        var ref: DatabaseReference? = mDatabase?.child(path) ?: return

        ref?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (!dataSnapshot.exists())
                    return

                val buttons = dataSnapshot.value as? HashMap<*, *> ?: return

                for (button in buttons.entries) {

                    // Each key must be the name of a RemoteButtonId constant, such as "POWER",
                    // because valueOf throws on any other name.
                    var r_id = RemoteButtonId.valueOf(button.key.toString()).id
                    var package_name = button.value.toString()

                    mRemoteTasogoCodes[r_id] = package_name
                }

            }

            override fun onCancelled(databaseError: DatabaseError?) {}
        })
    }


    fun getRemoteCodes() {

        // Same test as initInfraRed and infraredTransmit, so the codes loaded always match the
        // path that later sends them.
        if (USE_TASOGO_REMOTE_SDK && mTransmitterType == TransmitterType.Undefined) {
            getRemoteTasogoCodes()
        } else {
            getRemoteHexCodes()
        }
    }

    fun setMaxVolume(context: Context) {

        // Only the audio-jack path, with no built-in emitter, needs a loud output.
        if (mTransmitterType != TransmitterType.Undefined)
            return

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)

        // The first call saves the user's volume; later calls keep it, so the saved value is never
        // replaced by the maximum.
        if (currentStreamMusic < 0)
            currentStreamMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0
        )
    }

    fun restoreVolume(context: Context) {

        if (mTransmitterType != TransmitterType.Undefined)
            return

        if (currentStreamMusic == -1)
            return

        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // For example, with a maximum of 15 the cap is 7, so a saved 10 comes back as 7 and a
        // saved 4 as 4.
        val halfOfmax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2

        // Cap the restored volume at half of the maximum
        if (currentStreamMusic > halfOfmax)
            currentStreamMusic = halfOfmax

        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                currentStreamMusic,
                0
        )

        // Clears the saved value so the next setMaxVolume saves the volume in force at that
        // moment.
        currentStreamMusic = -1
    }

    /**
     *  TransmitterType
     *      Actual
     *      HTC
     *      LG
     *      LG_WithOutDevice
     *      LG_Actual
     *      Undefined
     *      Obsolete
     */
    fun initInfraRed(context: Context): TransmitterType {

        log = LogToAir(TAG)
        infraRed = InfraRed(context, log as Logger)

        // Stored for every later routing test; until this runs mTransmitterType is null, which
        // matches none of the Undefined checks, so those calls take the hex path.
        mTransmitterType = infraRed?.detect()

        if (USE_TASOGO_REMOTE_SDK && mTransmitterType == TransmitterType.Undefined)
            remoteTasogo = Remote_obj()
        else
            infraRed?.createTransmitter(mTransmitterType)

        return mTransmitterType!!
    }

    fun getTransmitData(rawData: IntArray): TransmitInfo {

        // Treats rawData as alternating on/off intervals carried at FREQ_OF_TONE (38 kHz).
        val converter = PatternConverter(PatternType.Intervals, FREQ_OF_TONE, rawData)
        return PatternAdapter(log, mTransmitterType).createTransmitInfo(converter)

    }

    private fun infraredTransmitHEX(r_id: Int) {

        val hex_code = remoteHexCodes[r_id]

        if (hex_code == null) {
            Log.w(TAG, "WARNING: Empty hex IR remote code")
            return
        }

        val rCode = HexToIRSignal(hex_code, true)

        // The True boxes send a fixed raw timing table for r_id instead of the converted hex code.
        val rcCodeData = if (TrueBoxs.contains(currentStbName))
            when (currentStbName) {
                "TrueDigital" -> RCRawCode.getInstant().getTrueDigital()[r_id]
                else -> RCRawCode.getInstant().getTruePlatinum()[r_id]
            };
        else rCode.rcCodeData

        // With no built-in emitter, the timings are played as audio for a jack IR module at full
        // volume.
        if (mTransmitterType == TransmitterType.Undefined) {
            setMaxVolume(mContext!!)
            genRCAudioTrack(rcCodeData!!).play()
        } else {
            val transmitData = getTransmitData(rcCodeData!!)
            infraRed!!.transmit(transmitData) // <<---- There, that's where it actually does the transmit IR.
        }
    }




    private fun infraredTransmitTasogo(r_id: Int) {

        val package_name = mRemoteTasogoCodes[r_id]

        if (package_name == null) {
            Log.w(TAG, "WARNING: Empty Tasogo remote code")
            return
        }

        val res = remoteTasogo?.Encode_str(package_name)
        // The same cache file is used for every press, so each press replaces the previous WAV.
        val outputFile = "${mContext?.cacheDir}" + "/tsg_remote_cache.wav"
        val remoteConstant = RemoteTasogoConstant()
        // Passes the cache path to the library, then plays whatever that path holds.
        remoteTasogo?.Get_main_play(
                res, outputFile,
                remoteConstant.getTASOGO_START_STR(),
                remoteConstant.getTASOGO_END_STR(),
                remoteConstant.getTASOGO_CODE_DATA_LIST()
        )

        playWavFileTasogoCode(File(outputFile))
    }

    fun infraredTransmit(remoteBtnId: Int) {

        if (USE_TASOGO_REMOTE_SDK && mTransmitterType == TransmitterType.Undefined)
            infraredTransmitTasogo(remoteBtnId)
        else
            infraredTransmitHEX(remoteBtnId)
    }


    fun infraredTransmitChNumber(ch_number: String) {
        // Each character must be a digit, and its value is also its RemoteButtonId id. For "123",
        // buttons 1, 2 and 3 are sent at 0, 500 and 1000 ms.
        ch_number.toCharArray().forEachIndexed { i: Int, c: Char ->

            val remoteBtnId = c.toString().toInt()
            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one, such as the main thread.
            Handler().postDelayed({
                infraredTransmit(remoteBtnId)
            }, (i * RC_GAP))

        }
    }

    fun getChNumberWithChName(ch_name: String): Int {
        // The name match is case-sensitive, because ignoreCase is false; with no match the result
        // is 0.
        val stbCh = stbChannelList.firstOrNull {
            it.channel_name.equals(ch_name, false)
        }

        return stbCh?.channel_number ?: 0
    }

    fun genRCAudioTrack(durationUsList: IntArray): AudioTrack {

        val sndList = arrayListOf<Short>()

        // Even indexes are mark intervals filled with the tone, and odd indexes are spaces filled
        // with silence.
        durationUsList.forEachIndexed { i, t ->
            genRCSamples(if (i % 2 == 0) FREQ_OF_TONE.toDouble() else 0.0, t).toCollection(sndList)
        }

        // The buffer size is in bytes, which is two per 16-bit sample. MODE_STATIC needs the whole
        // signal written before play().
        val audioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, sndList.size * 2, AudioTrack.MODE_STATIC
        )

        audioTrack.write(sndList.toShortArray(), 0, sndList.size)

        return audioTrack
    }

    // Generate tone for RC timing data
    fun genRCSamples(freqHz: Double, durationUs: Int): ShortArray {

        // Gives two interleaved stereo samples per frame, rounded down to an even count by
        // clearing the lowest bit. For example, 560 µs gives 44100 × 2 × 0.00056 = 49.39, which
        // becomes 49 and then 48, or 24 frames.
        val count = ((SAMPLE_RATE * 2 * (durationUs / 1000000.0)).toInt()) and 1.inv()
        val samples = ShortArray(count)
        // Silence stays as the zeroed array.
        if (freqHz == 0.0)
            return samples
        var i = 0
        while (i < count) {
            // Each frame's left sample takes the sine value and its right sample the negation, so
            // the two channels are in opposite phase.
            val a = (sin(2.0 * Math.PI * SAMPLE_RATE / freqHz * i) * Short.MAX_VALUE).toInt().toShort()
            samples[i + 0] = a
            samples[i + 1] = if (a.toInt() == 0) 0 else (-a).toShort()
            i += 2
        }
        return samples
    }

    fun getIRType(): String {

        // "Extarnal_IR" is reported only after the user has confirmed an IR module on the jack.
        return when (mTransmitterType) {
            TransmitterType.Obsolete -> "Samsung_IR"
            TransmitterType.Actual -> "Actual_IR"
            TransmitterType.HTC -> "HTC_IR"
            TransmitterType.LG -> "LG_IR"
            TransmitterType.LG_WithOutDevice -> "LG_WithOutDevice_IR"
            TransmitterType.LG_Actual -> "LG_Actual_IR"
            TransmitterType.Undefined -> if (hasJack) "Extarnal_IR" else "No_IR"
            else -> "No_IR"
        }
    }

    fun isReadyProfile(): Boolean {
        // The getters run first, and they may reset currentDishIndex and currentStbName as a side
        // effect.
        return getCurrentDishNodeName().isNotEmpty() && dishTypeNameList.isNotEmpty() && getCurrentActiveStbName().isNotEmpty() && stbNameList.isNotEmpty()
    }

    enum class RemoteButtonId(val id: Int) {
        ZERO(0),
        ONE(1),
        TWO(2),
        THREE(3),
        FOUR(4),
        FIVE(5),
        SIX(6),
        SEVEN(7),
        EIGHT(8),
        NINE(9),
        POWER(10),
        MUTE(11),
        CH_UP(12),
        CH_DOWN(13),
        VOL_UP(14),
        VOL_DOWN(15),
        OK(16);
    }

    /**
     * The MediaPlayer is reused across presses. reset() puts it back into the idle state so
     * setDataSource can be called again, and playback starts in onPrepared once prepareAsync
     * finishes.
     */
    private fun playWavFileTasogoCode(wavFile: File) {

        // no context to play with
        if (mContext == null)
            return

        try {
            val inputStream = FileInputStream(wavFile)

            // create media player if it does not exist
            if (mMediaPlayer == null)
                mMediaPlayer = MediaPlayer()

            mMediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer) {
                    setMaxVolume(mContext!!)
                    mp.start()
                }
            })
            mMediaPlayer?.setOnCompletionListener {
            }
            // Returning false lets MediaPlayer go on to call the completion listener after an
            // error.
            mMediaPlayer?.setOnErrorListener { mp, what, extra ->
                mp.pause()
                mp.stop()
                false
            }

            mMediaPlayer?.reset()
            mMediaPlayer?.isLooping = false

            mMediaPlayer?.setDataSource(inputStream.fd)

            mMediaPlayer?.prepareAsync()

            val vibrator = mContext?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The pattern alternates off and on times in milliseconds: wait 10, buzz 20, wait 10,
            // buzz 20.
            vibrator.vibrate(longArrayOf(10, 20, 10, 20), -1) // -1 (no repeat)

        } catch (e: FileNotFoundException) {
            Utils.logError(TAG, e)
        } catch (e: IOException) {
            Utils.logError(TAG, e)
        }
    }

    private fun showConfirmTCRemoteIRModule(activity: AppCompatActivity) {

        // Do user have headphone pluged before
        if (hasJack) {
            setMaxVolume(activity)
            return
        }

        // Create and show the dialog.
        val ft = activity.supportFragmentManager.beginTransaction()
        // Removes any dialog still shown under the same tag before the dialog is shown again.
        val prev = activity.supportFragmentManager.findFragmentByTag("confirm_ir_module_dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        // The same dialog instance is reused, so the unplug handler can dismiss whichever copy is
        // showing.
        if (mJackConfirmDialog == null)
            mJackConfirmDialog = TCRemoteDialogFragment.newInstance()
        mJackConfirmDialog?.show(ft, "confirm_ir_module_dialog")
    }


    /**
     * The ImageView is kept for the IR indicator icon, which the receiver and the dialog choice
     * switch on and off.
     */
    fun registerHeadsetJackReceiver(activity: Activity, irSignImage: ImageView?) {

        val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        activity.registerReceiver(mJackReceiver, filter)

        mIRSignImage = irSignImage
    }

    fun unregisterHeadsetJackReceiver(activity: Activity) {

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so a repeated call only logs.
        try {
            activity.unregisterReceiver(mJackReceiver)

        } catch (e: IllegalArgumentException) {
            Log.d(TAG, e.message!!)
        }
    }

    private inner class HeadsetIntentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == Intent.ACTION_HEADSET_PLUG) {

                // State 1 means a headset was plugged in; 0, or -1 when the extra is missing, goes
                // to the unplug branch.
                val state = intent.getIntExtra("state", -1)

                // if plugin have build-in IR then dont show this feature
                if (mTransmitterType != TransmitterType.Undefined)
                    return

                when (state) {
                    1 -> {

                        val foregroundActivity = MyApplication.getForegroundActivity()
                        if (foregroundActivity != null) {
                            val blRemote = BLRemote.getInstant(foregroundActivity)
                            // The dialog is skipped when a default BLRemote device is found or
                            // when Globals already records the jack as plugged. The foreground
                            // activity must be an AppCompatActivity for the cast to succeed.
                            if (!blRemote.foundDefaultDevice()) {
                                if(!Globals.isJackPlugged())
                                    showConfirmTCRemoteIRModule(foregroundActivity as AppCompatActivity)
                            }
                        }

                        Globals.setJackPlugged(true)
                    }
                    else -> {
                        Globals.setJackPlugged(false)
                        hasJack = false
                        mIRSignImage?.setImageResource(R.drawable.ir_sign_off)

                        // dismiss throws IllegalStateException if it is called when the fragment
                        // state can no longer change, so that failure is ignored.
                        try {
                            mJackConfirmDialog?.dismiss()
                        } catch (e: IllegalStateException) {
                        }
                        // Unplugging clears the module flag, restores the saved volume and
                        // notifies a listening foreground activity.
                        restoreVolume(context)

                        val foregroundActivity = MyApplication.getForegroundActivity()
                        if (foregroundActivity is TCRemoteStatusListener)
                            foregroundActivity.onTCRemoteStatusChanged()

                    }
                }
            }
        }
    }

    /**
     * Receives the dialog's choice. Only "SELECT_CHOICE_IR_MODULE" marks the jack as an IR module;
     * any other string is treated as headphones.
     */
    fun onHeadsetJackSelectChoice(choice: String) {

        if (choice == "SELECT_CHOICE_IR_MODULE") {
            hasJack = true
            mIRSignImage?.setImageResource(R.drawable.ir_sign)
            setMaxVolume(mContext!!)
            Utils.showNotifyToast(mContext, R.string.toast_choice_ir_module)

            val foregroundActivity = MyApplication.getForegroundActivity()
            if (foregroundActivity is TCRemoteStatusListener)
                foregroundActivity.onTCRemoteStatusChanged()

        } else {
            hasJack = false
            mIRSignImage?.setImageResource(R.drawable.ir_sign_off)
            restoreVolume(mContext!!)
            Utils.showNotifyToast(mContext, R.string.toast_choice_headphone)
        }
    }

    /**
     * Foreground activities implement this to refresh when the jack module is confirmed or
     * unplugged.
     */
    interface TCRemoteStatusListener {

        fun onTCRemoteStatusChanged()
    }
}
