/*
 * Shows a TV remote keypad (ten digits, OK, volume up/down, mute, channel up/down) and turns each
 * press into an IR transmission, a toast and an analytics event. onCreate gets the shared BLRemote
 * and TCRemote instances. onActivityCreated binds the sixteen buttons and routes every click to
 * onClick, which reads the button's numeric tag and its analytics label and passes both to
 * rc_transmit. rc_transmit sends through the found BroadLink default device first, otherwise
 * through TCRemote, and stops with an alert only when TCRemote reports "No_IR" and no jack. Clicks
 * depend on onCreate and onActivityCreated having set mBLRemote, mTCRemote and mTCAnalytic, since
 * rc_transmit dereferences them with !!.
 */
package net.evvotec.app.tcapp.Remote

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.broadlink.BLRemote

class RemoteRemoteFragment : Fragment(), View.OnClickListener {
    /**
     * Bound in onActivityCreated and null before it. The casts there throw if the layout lacks an
     * id or uses a different widget type.
     */
    internal var mOneButton: Button? = null
    internal var mTwoButton: Button? = null
    internal var mThreeButton: Button? = null
    internal var mFourButton: Button? = null
    internal var mFiveButton: Button? = null
    internal var mSixButton: Button? = null
    internal var mSevenButton: Button? = null
    internal var mEightButton: Button? = null
    internal var mNineButton: Button? = null
    internal var mZeroButton: Button? = null
    internal var mOKButton: Button? = null
    internal var mVupButton: ImageButton? = null
    internal var mVspeakButton: ImageButton? = null
    internal var mVdownButton: ImageButton? = null
    internal var mChupButton: ImageButton? = null
    internal var mChdownButton: ImageButton? = null

    private val TAG = "RemoteRemoteFragment"
    /**
     * Set only in onCreate. It stays null if the fragment had no context then, and the !! uses in
     * rc_transmit would throw.
     */
    private var mBLRemote: BLRemote? = null
    private var mTCRemote: TCRemote? = null
    private var mTCAnalytic: TCAnalytic? = null
    /**
     * Kept so that each press cancels the previous toast instead of queuing behind it.
     */
    private var mToast: Toast? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an attached context both remotes stay null.
        context?.let {
            mBLRemote = BLRemote.getInstant(it)
            mTCRemote = TCRemote.getInstant(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_remote_remote, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // mTCAnalytic stays null when no activity is attached, and the later sendEvents call needs
        // it.
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }

        // onActivityCreated runs after onCreateView, so view is the inflated
        // fragment_remote_remote layout here.
        mOneButton = view!!.findViewById<View>(R.id.OneButton) as Button
        mTwoButton = view!!.findViewById<View>(R.id.TwoButton) as Button
        mThreeButton = view!!.findViewById<View>(R.id.ThreeButton) as Button
        mFourButton = view!!.findViewById<View>(R.id.FoureButton) as Button
        mFiveButton = view!!.findViewById<View>(R.id.FiveButton) as Button
        mSixButton = view!!.findViewById<View>(R.id.SixButton) as Button
        mSevenButton = view!!.findViewById<View>(R.id.SevenButton) as Button
        mEightButton = view!!.findViewById<View>(R.id.EightButton) as Button
        mNineButton = view!!.findViewById<View>(R.id.Ninebutton) as Button
        mZeroButton = view!!.findViewById<View>(R.id.ZeroButton) as Button
        mOKButton = view!!.findViewById<View>(R.id.OKButton) as Button
        mVupButton = view!!.findViewById<View>(R.id.VupButton) as ImageButton
        mVspeakButton = view!!.findViewById<View>(R.id.VspeakButton) as ImageButton
        mVdownButton = view!!.findViewById<View>(R.id.VdownButton) as ImageButton
        mChupButton = view!!.findViewById<View>(R.id.ChupButton) as ImageButton
        mChdownButton = view!!.findViewById<View>(R.id.ChdownButton) as ImageButton

        // Only the text buttons get the font. The five ImageButtons have no text to style.
        mOneButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mTwoButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mThreeButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mFourButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mFiveButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mSixButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mSevenButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mEightButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mNineButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mZeroButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        mOKButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)

        // The fragment itself listens to all sixteen buttons, and onClick tells them apart by view
        // id.
        mOneButton!!.setOnClickListener(this)
        mTwoButton!!.setOnClickListener(this)
        mThreeButton!!.setOnClickListener(this)
        mFourButton!!.setOnClickListener(this)
        mFiveButton!!.setOnClickListener(this)
        mSixButton!!.setOnClickListener(this)
        mSevenButton!!.setOnClickListener(this)
        mEightButton!!.setOnClickListener(this)
        mNineButton!!.setOnClickListener(this)
        mZeroButton!!.setOnClickListener(this)
        mOKButton!!.setOnClickListener(this)
        mVupButton!!.setOnClickListener(this)
        mVspeakButton!!.setOnClickListener(this)
        mVdownButton!!.setOnClickListener(this)
        mChupButton!!.setOnClickListener(this)
        mChdownButton!!.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View?) {
        if (v != null) {
            // The tag must be a String holding an integer, else parsing throws. The tag alone
            // picks the code sent, and the id only picks the analytics label. For example, a tag
            // of "5" sends code 5 whichever button carries it.
            val remoteTag = Integer.parseInt(v.tag as String)
            // A view whose id is not listed here still has its tag parsed but triggers nothing.
            when (v.id) {
                R.id.OneButton -> {
                    val actionID = resources.getString(R.string.rc_btn_1)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.TwoButton -> {
                    val actionID = resources.getString(R.string.rc_btn_2)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.ThreeButton -> {
                    val actionID = resources.getString(R.string.rc_btn_3)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.FoureButton -> {
                    val actionID = resources.getString(R.string.rc_btn_4)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.FiveButton -> {
                    val actionID = resources.getString(R.string.rc_btn_5)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.SixButton -> {
                    val actionID = resources.getString(R.string.rc_btn_6)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.SevenButton -> {
                    val actionID = resources.getString(R.string.rc_btn_7)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.EightButton -> {
                    val actionID = resources.getString(R.string.rc_btn_8)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.Ninebutton -> {
                    val actionID = resources.getString(R.string.rc_btn_9)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.ZeroButton -> {
                    val actionID = resources.getString(R.string.rc_btn_0)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.OKButton -> {
                    val actionID = resources.getString(R.string.rc_btn_ok)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.VupButton -> {
                    val actionID = resources.getString(R.string.rc_btn_vup)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.VspeakButton -> {
                    val actionID = resources.getString(R.string.rc_btn_vmute)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.VdownButton -> {
                    val actionID = resources.getString(R.string.rc_btn_vdown)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.ChupButton -> {
                    val actionID = resources.getString(R.string.rc_btn_chup)
                    rc_transmit(remoteTag, actionID)
                }
                R.id.ChdownButton -> {
                    val actionID = resources.getString(R.string.rc_btn_chdown)
                    rc_transmit(remoteTag, actionID)
                }
            }
        }
    }

    /**
     * r_id is the button code taken from the tag, and analytic_action is the label passed on to
     * the analytics event.
     */
    fun rc_transmit(r_id: Int, analytic_action: String) {
        // A found BroadLink default device takes priority, and TCRemote is the fallback
        // transmitter.
        if (mBLRemote!!.foundDefaultDevice()) {
            mBLRemote?.transmitIrCode(r_id)
        } else {
            // The alert path is taken only when the IR type is "No_IR" and there is no jack. With
            // a jack, the code still goes to infraredTransmit.
            if (mTCRemote!!.getIRType() == "No_IR") {
                if (!mTCRemote!!.hasJack) {
                    // A default device that is registered but not found here gets the message
                    // asking for Wi-Fi. With no registered device the generic no-module message is
                    // used.
                    val msgResID =
                            if (mBLRemote!!.hasDefaultDevice())
                                R.string.alert_no_ir_module_broadlink_need_wifi
                            else
                                R.string.alert_no_ir_module
                    context?.let {
                        AlertDialog.Builder(it)
                                .setMessage(msgResID)
                                .setPositiveButton(android.R.string.ok, null)
                                .create().show()
                    }
                    // Returning here means a blocked press shows no toast and sends no analytics
                    // event.
                    return
                }
            }
            mTCRemote!!.infraredTransmit(r_id)
        }

        // Matches the code against the TCRemote.RemoteButtonId ids to pick toast text. Any code
        // matching none of them, such as a tag outside those ids, gets the generic pressed
        // message.
        val message = when (r_id) {
            TCRemote.RemoteButtonId.MUTE.id -> R.string.toast_press_remote_mute
            TCRemote.RemoteButtonId.CH_UP.id -> R.string.toast_press_remote_ch_up
            TCRemote.RemoteButtonId.CH_DOWN.id -> R.string.toast_press_remote_ch_down
            TCRemote.RemoteButtonId.VOL_UP.id -> R.string.toast_press_remote_vol_up
            TCRemote.RemoteButtonId.VOL_DOWN.id -> R.string.toast_press_remote_vol_down
            TCRemote.RemoteButtonId.OK.id -> R.string.toast_press_remote_ok
            TCRemote.RemoteButtonId.ZERO.id -> R.string.toast_press_remote_0
            TCRemote.RemoteButtonId.ONE.id -> R.string.toast_press_remote_1
            TCRemote.RemoteButtonId.TWO.id -> R.string.toast_press_remote_2
            TCRemote.RemoteButtonId.THREE.id -> R.string.toast_press_remote_3
            TCRemote.RemoteButtonId.FOUR.id -> R.string.toast_press_remote_4
            TCRemote.RemoteButtonId.FIVE.id -> R.string.toast_press_remote_5
            TCRemote.RemoteButtonId.SIX.id -> R.string.toast_press_remote_6
            TCRemote.RemoteButtonId.SEVEN.id -> R.string.toast_press_remote_7
            TCRemote.RemoteButtonId.EIGHT.id -> R.string.toast_press_remote_8
            TCRemote.RemoteButtonId.NINE.id -> R.string.toast_press_remote_9
            else -> R.string.toast_pressed_remote
        }
        // Remove currently showing toast.
        mToast?.cancel()
        // The toast text is the pressed-button message followed by a Thai label and the name from
        // getCurrentActiveStbName in parentheses.
        mToast = Toast.makeText(
                context,
                "${resources.getString(message)} (กล่อง ${mTCRemote!!.getCurrentActiveStbName()})",
                Toast.LENGTH_SHORT
        )
        mToast?.show()

        val actionID = this.resources.getString(R.string.rc_action_btn)
        // Turned into a fixed text flag so it can sit in the comma-joined info string.
        val isUpSideDown = if (mTCRemote!!.isUpSideDown) "UpSideDownView_Yes" else "UpSideDownView_No"

        // Finding out which IR transmitter type is.
        val irType = if (mBLRemote!!.foundDefaultDevice()) {
            "BroadLink ${BLRemote.getDeviceNameByType(mBLRemote!!.getDefaultDevice()!!.getType())}"
        } else {
            // Without a found BroadLink device the raw TCRemote type string is reported, which may
            // be "No_IR" when a jack carried the code.
            mTCRemote!!.getIRType()
        }

        // Builds four comma-separated fields: the current STB name, the dish type name, the
        // transmitter type and the upside-down flag, for example "A,B,No_IR,UpSideDownView_No".
        // The leading empty append adds nothing.
        val infoString = StringBuilder()
                .append("")
                .append("${mTCRemote!!.getCurrentActiveStbName()},")
                .append("${mTCRemote!!.getCurrentDishTypeName()},")
                .append("${irType},")
                .append("$isUpSideDown")
                .toString()

        // Sends the remote screen name, the generic button action, the per-button label and the
        // info string. The remaining four text arguments are empty and the last is 0.
        mTCAnalytic!!.sendEvents(
                resources.getString(R.string.screen_remote),
                actionID,
                analytic_action,
                infoString,
                "",
                "",
                "",
                "",
                0
        )
    }

    companion object {
        /**
         * Takes no arguments and sets no bundle, so it is the same as calling the constructor
         * directly.
         */
        fun newInstance(): RemoteRemoteFragment {
            val fragment = RemoteRemoteFragment()
            return fragment
        }
    }
}
