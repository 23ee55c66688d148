/*
 * Drives the remote-control tab: two header buttons switch between a channel-list child fragment
 * and a remote-keypad child fragment, a power button sends the POWER code, and two spinners pick
 * the set-top box and the dish. loadDefaultSTB calls GetMemberEquipment, fills the local name and
 * ID lists, and writes the flagged defaults into the shared TCRemote singleton. It then hands off
 * to updateDropdown and updateChannelListOfDefaultStb. Spinner picks go through onItemSelected to
 * updateDefaultEquipment, which updates TCRemote, reloads remote codes and saves the choice with
 * SetDefaultEquipment. onActivityCreated must run before onStart, because onStart force-unwraps
 * the mTCRemote it sets.
 */
package net.evvotec.app.tcapp.Remote

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import com.obd.infrared.transmit.TransmitterType

import net.evvotec.app.tcapp.FragmentLifecycle
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.Profile.AudienceInfoActivity
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.TCRemoteDialogFragment
import net.evvotec.app.tcapp.TabFragment
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberEquipmentRequest
import net.evvotec.app.tcapp.WebAPIs.request.SetDefaultEquipmentRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberEquipmentResponse
import net.evvotec.app.tcapp.WebAPIs.response.SetDefaultEquipmentResponse
import net.evvotec.app.tcapp.broadlink.BLRemote
import net.evvotec.lib.CommonAppInterface
import net.evvotec.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RemoteMainFragment : TabFragment(), View.OnClickListener, FragmentLifecycle, AdapterView.OnItemSelectedListener, TCRemoteDialogFragment.OnConfirmTCRemoteDialogListener, TCRemote.TCRemoteStatusListener {

    private val TAG = "RemoteMainFragment"

    private var mRemoteChannelFragment: RemoteChannelFragment? = null
    private var mRemoteRemoteFragment: RemoteRemoteFragment? = null

    private val TAG_REMOTE_CHANNEL = "TAG_REMOTE_CHANNEL"
    private val TAG_REMOTE_REMOTE = "TAG_REMOTE_REMOTE"
    /**
     * Holds either TAG_REMOTE_CHANNEL or TAG_REMOTE_REMOTE. It decides the header colours in
     * updateHeadBtn, which branch onClick may act on, and whether updateChannelListOfDefaultStb
     * reloads the list.
     */
    private var CURRENT_BUTTON = TAG_REMOTE_CHANNEL

    internal var mChannelBtn: Button? = null
    internal var mRemoteBtn: Button? = null
    internal var mIRSignImage: ImageView? = null
    internal var mPwrButton: ImageButton? = null
    internal var mSTBSpinner: Spinner? = null
    internal var mDISHSpinner: Spinner? = null

    private var mTransmitterType = TransmitterType.Undefined
    private var mBLRemote: BLRemote? = null
    private var mTCRemote: TCRemote? = null
    /**
     * STBIDs/STBs and dishIDs/dishs are parallel lists rebuilt from each equipment response, so
     * spinner position i names the entry whose ID is at index i. Only entries marked is_checked ==
     * 1 are kept.
     */
    private val STBIDs = ArrayList<Int>()
    private val dishIDs = ArrayList<Int>()
    private val STBs = ArrayList<String>()
    private val dishs = ArrayList<String>()
    /**
     * -1 in both fields means updateDropdown has not seeded them yet. After seeding they hold the
     * spinner-chosen IDs that updateDefaultEquipment compares against TCRemote; 0 stands for a
     * position with no matching ID.
     */
    private var STBID = -1
    private var dishID = -1

    private var mTCAnalytic: TCAnalytic? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remote_main, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        context?.let {
            mBLRemote = BLRemote.getInstant(it)
            mTCRemote = TCRemote.getInstant(it)
            // The returned transmitter type stays Undefined when no built-in emitter is usable.
            // The indicator check below relies on that value.
            mTransmitterType = mTCRemote!!.initInfraRed(it)
        }

        view?.let { view ->
            mChannelBtn = view.findViewById<View>(R.id.channelButton) as Button
            mRemoteBtn = view.findViewById<View>(R.id.remoteButton) as Button
            mIRSignImage = view.findViewById<View>(R.id.irSignImage) as ImageView
            mPwrButton = view.findViewById<View>(R.id.pwrButton) as ImageButton
            mSTBSpinner = view.findViewById<View>(R.id.STBSpinner) as Spinner
            mDISHSpinner = view.findViewById<View>(R.id.DISHSpinner) as Spinner

            // Runs only after the views are looked up. updateMainRemoteLayoutParams reads the
            // guidelines from the same view and does nothing on phones.
            updateMainRemoteLayoutParams(resources.configuration)
        }

        mChannelBtn?.let{
            it.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        }
        mRemoteBtn?.let{
            it.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        }

        mChannelBtn?.let{
            it.setOnClickListener(this)
        }
        mRemoteBtn?.let{
            it.setOnClickListener(this)
        }
        mPwrButton?.let{
            it.setOnClickListener(this)
        }
        mSTBSpinner?.let{
            // These first adapters show whatever TCRemote already holds. updateDropdown replaces
            // them once the equipment response arrives.
            it.adapter = ArrayAdapter(activity, R.layout.spinner_item, mTCRemote?.stbNameList)
        }
        mDISHSpinner?.let{
            it.adapter = ArrayAdapter(activity, R.layout.spinner_item, mTCRemote!!.dishTypeNameList)
        }

        context?.let { ctx ->

            if (BLRemote.getInstant(ctx).foundDefaultDevice()) {
                mIRSignImage?.setImageResource(R.drawable.ir_sign)
            } else if (mTransmitterType == TransmitterType.Undefined) {
                mIRSignImage?.setImageResource(R.drawable.ir_sign_off)
                mTCRemote?.hasJack = false
            } else {
                mIRSignImage?.setImageResource(R.drawable.ir_sign)
                mTCRemote?.hasJack = true
            }
        }

        // Both child fragments are recreated whenever the host activity is created. onStart then
        // attaches the channel one.
        mRemoteChannelFragment = RemoteChannelFragment.newInstance()
        mRemoteRemoteFragment = RemoteRemoteFragment.newInstance()
    }

    override fun onStart() {
        super.onStart()

        // Returning here also skips starting the IR transmitter and the equipment load.
        if (!Globals.isActivityValid(activity)) return

        // The transmitter started here is stopped in onDestroy. Every start resets the header to
        // the channel tab, whichever tab was showing before.
        mTCRemote!!.infraRed!!.start()
        CURRENT_BUTTON = TAG_REMOTE_CHANNEL
        updateHeadBtn()

        // Passing true sets needUpdateUI, so the channel list reloads when the response arrives
        // even if nothing else requested it.
        loadDefaultSTB(true)

        // replace clears the container before showing the channel fragment. loadChannelList is
        // called right after commit, and commit is applied asynchronously.
        fragmentManager?.beginTransaction()?.replace(R.id.remote_content_fragment, mRemoteChannelFragment, TAG_REMOTE_CHANNEL)?.commit()
        mRemoteChannelFragment?.loadChannelList()
    }

    override fun onResume() {
        activity?.let {
            // The headset-jack receiver is active only between onResume and onPause. It is handed
            // the indicator image so it can switch that image itself.
            mTCRemote?.registerHeadsetJackReceiver(it, mIRSignImage)
        }

        super.onResume()
    }

    override fun onPause() {
        activity?.let {
            mTCRemote?.unregisterHeadsetJackReceiver(it)
        }
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        Utils.unlockDeviceOrientation(activity)
        mTCRemote?.infraRed?.stop()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // Both checks are needed: newConfig is nullable in this signature, and the layout and
        // orientation code below needs a live activity.
        if (activity == null || newConfig == null) return

        updateMainRemoteLayoutParams(newConfig)

        mTCRemote?.let {
            val curOrientation = MyApplication.getCurrentOrientationMode()
            // The two inverted orientations are treated as upside-down. This setting is only
            // written to TCRemote here and is reported in the power-button analytics.
            it.isUpSideDown = when (curOrientation) {
                MyApplication.ORIENTATION_PORTRAIT_INVERTED,
                MyApplication.ORIENTATION_LANDSCAPE_INVERTED -> true
                else -> false
            }
        }
    }

    override fun onResumeFragment() {

        // With no Firebase UID the stored selection and all cached lists in TCRemote are emptied,
        // so a logged-out user sees no previous equipment.
        if (Globals.getFirebaseUID().isEmpty()) {
            mTCRemote?.let {
                it.currentStbId = 0
                it.currentDishId = 0

                it.stbNameList.clear()
                it.dishTypeNameList.clear()
                it.stbChannelList.clear()
            }
            mRemoteChannelFragment?.clearChannelList()
        }
        Log.d(TAG, "onResumeFragment stbNameList=${mTCRemote?.stbNameList?.size}, dishTypeNameList=${mTCRemote?.dishTypeNameList?.size}")

        // A zero STB ID (none chosen yet, or just cleared above) forces a reload. loadDefaultSTB
        // itself returns at once when there is no UID, yet the flag below is still cleared.
        if (mTCRemote?.currentStbId == 0) {
            mTCRemote?.needReloadSTB = true
        }
        if (mTCRemote?.needReloadSTB ?: false) {  // need reload default stb
            loadDefaultSTB(false)
            mTCRemote?.needReloadSTB = false
        }

        // The login check comes after the reload step, so a logged-out user gets only the login
        // prompt and the profile check is skipped.
        if (Globals.getFirebaseUID().isEmpty()) {
            showConfirmLogin()
            return
        }

        if (mTCRemote?.isReadyProfile() == false) {
            alertNeedSetProfile()
            return
        }
    }

    /**
     * The dialog's positive action opens the login activity; no other action is attached here.
     */
    private fun showConfirmLogin() {
        activity?.let { act ->
            val msg = act.resources?.getString(R.string.msg_please_login)
            Utils.showConfirmDialog(act, R.drawable.icon_menu_profile2, R.string.dialog_title_login, msg, DialogInterface.OnClickListener { dialog, which ->
                Globals.startLoginActivity(act)
            })
        }
    }

    override fun onReSelected() {
        // Selecting the tab again repeats the resume checks, including the login and profile
        // dialogs.
        onResumeFragment()
    }

    override fun onPauseFragment() {

    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                // Acts only when the remote tab is showing. The remote fragment was added on top
                // of the channel fragment, so removing it uncovers the kept channel fragment; the
                // list is only reloaded when the channel fragment had to be recreated.
                R.id.channelButton -> if (CURRENT_BUTTON == TAG_REMOTE_REMOTE) {
                        CURRENT_BUTTON = TAG_REMOTE_CHANNEL

                        updateHeadBtn()
                    if (mRemoteChannelFragment == null) {
                        mRemoteChannelFragment = RemoteChannelFragment.newInstance()
                        fragmentManager?.beginTransaction()?.replace(R.id.remote_content_fragment, mRemoteChannelFragment, TAG_REMOTE_CHANNEL)?.commit()
                        mRemoteChannelFragment?.loadChannelList()
                    } else {
                        fragmentManager?.beginTransaction()?.remove(mRemoteRemoteFragment)?.commit()
                    }
                }

                // add, not replace, puts the remote keypad over the channel fragment, which keeps
                // the channel fragment and its loaded list underneath.
                R.id.remoteButton -> if (CURRENT_BUTTON == TAG_REMOTE_CHANNEL) {
                    CURRENT_BUTTON = TAG_REMOTE_REMOTE

                    updateHeadBtn()
                    if (mRemoteRemoteFragment == null) {
                        mRemoteRemoteFragment = RemoteRemoteFragment.newInstance()
                    }
                    fragmentManager?.beginTransaction()?.add(R.id.remote_content_fragment, mRemoteRemoteFragment, TAG_REMOTE_REMOTE)?.commit()
                }

                R.id.pwrButton -> {
                    // A found BroadLink default device sends the code over the network. Otherwise
                    // the built-in or jack IR path is used. The alert shows the Wi-Fi wording when
                    // a BroadLink default is configured (hasDefaultDevice) but not currently
                    // found.
                    if (mBLRemote!!.foundDefaultDevice()) {
                        mBLRemote?.transmitIrCode(TCRemote.RemoteButtonId.POWER.id)
                    } else {
                        if (mTCRemote!!.getIRType() == "No_IR" && !mTCRemote!!.hasJack) {
                            val resId = if (mBLRemote!!.hasDefaultDevice()) R.string.alert_no_ir_module_broadlink_need_wifi else R.string.alert_no_ir_module
                            context?.let { ctx ->
                                AlertDialog.Builder(ctx)
                                        .setMessage(resId)
                                        .setPositiveButton(android.R.string.ok, null)
                                        .create().show()
                            }
                            return
                        }
                        mTCRemote!!.infraredTransmit(TCRemote.RemoteButtonId.POWER.id)
                    }
                    // The toast and analytics event follow either transmit path. They are skipped
                    // after the no-IR alert because of the return above.
                    Toast.makeText(context, getString(R.string.toast_press_remote_power), Toast.LENGTH_SHORT).show()

                    val currentAction = resources.getString(R.string.rc_action_btn)
                    val upsidedown = if (mTCRemote!!.isUpSideDown) "UpSideDownView_Yes" else "UpSideDownView_No"
                    val deviceName  = if (mBLRemote!!.foundDefaultDevice()){
                        "BroadLink ${BLRemote.getDeviceNameByType(mBLRemote!!.getDefaultDevice()!!.type)}"
                    } else {
                        mTCRemote!!.getIRType()
                    }
                    val currentScreen = resources.getString(R.string.rc_btn_pwr)
                    // Comma-joined analytics value: STB name, dish name, device label, orientation
                    // flag. Example: "BoxA,DishB,BroadLink X,UpSideDownView_No".
                    val currentValue = "${mTCRemote!!.getCurrentActiveStbName()},${mTCRemote!!.getCurrentDishTypeName()},${deviceName},${upsidedown}"
                    mTCAnalytic!!.sendEvents(resources.getString(R.string.screen_remote), currentAction, currentScreen, currentValue, "", "", "", "", 0)
                }
            }
        }
    }

    /**
     * Highlights the active header button with white text on the green gradient drawable and dims
     * the other one to black text on a plain gray colour. All four calls assume onActivityCreated
     * has found both buttons.
     */
    private fun updateHeadBtn() {
        if(CURRENT_BUTTON == TAG_REMOTE_CHANNEL){
            setBtnTxtColorwithDrawableID(mChannelBtn!!, R.color.white)
            setBtnBGColorwithDrawableID(mChannelBtn!!, R.drawable.round_rect_shape_gradiant_green)
            setBtnTxtColorwithDrawableID(mRemoteBtn!!, R.color.black)
            setBtnBGColorwithColorID(mRemoteBtn!!, R.color.gray_bg_secondary)
        } else {
            setBtnTxtColorwithDrawableID(mChannelBtn!!, R.color.black)
            setBtnBGColorwithColorID(mChannelBtn!!, R.color.gray_bg_secondary)
            setBtnTxtColorwithDrawableID(mRemoteBtn!!, R.color.white)
            setBtnBGColorwithDrawableID(mRemoteBtn!!, R.drawable.round_rect_shape_gradiant_green)
        }
    }

    /**
     * Moves the two vertical guidelines on tablets only. Landscape uses 0.31/0.69, portrait
     * 0.08/0.92. Landscape switches to 0.34/0.65 on Android TV with a 720 dp smallest width, or on
     * API 17+ when densityDpi is 213.
     */
    private fun updateMainRemoteLayoutParams(config: Configuration) {
        val v = view ?: return
        val act = activity ?: return
        if(act.isFinishing) return

        if(Utils.isTablet(act)) {
            val guideLine11: Guideline? = v.findViewById(R.id.guideline11)
            val guideLine12: Guideline? = v.findViewById(R.id.guideline12)

            val layoutParams11 = guideLine11!!.layoutParams as ConstraintLayout.LayoutParams
            val layoutParams12 = guideLine12!!.layoutParams as ConstraintLayout.LayoutParams


            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams11.guidePercent = 0.31f
                layoutParams12.guidePercent = 0.69f

                // Unlike the orientation test above, these two checks read the view's current
                // resources rather than the config argument.
                val smallestScreenWidthDp = v.resources.configuration.smallestScreenWidthDp
                if (Utils.isAndroidTV(act) && smallestScreenWidthDp == 720) {
                    layoutParams11.guidePercent = 0.34f
                    layoutParams12.guidePercent = 0.65f
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (v.resources.configuration.densityDpi == 213) {
                        layoutParams11.guidePercent = 0.34f
                        layoutParams12.guidePercent = 0.65f
                    }
                }
            } else {
                layoutParams11.guidePercent = 0.08f
                layoutParams12.guidePercent = 0.92f
            }

            // Assigning the params back makes the guidelines take the new percentages on the next
            // layout pass.
            guideLine11.layoutParams = layoutParams11
            guideLine12.layoutParams = layoutParams12
        }

    }

    /**
     * The helpers below resolve the resource through ContextCompat and do nothing while the
     * fragment has no context. Both API branches make the same call.
     */
    private fun setBtnTxtColorwithDrawableID(btn: Button, id: Int) {
        context?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn.setTextColor(ContextCompat.getColor(it, id))
            } else {
                btn.setTextColor(ContextCompat.getColor(it, id))
            }
        }
    }

    private fun setBtnBGColorwithDrawableID(btn: Button, id: Int) {
        context?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn.background = ContextCompat.getDrawable(it, id)
            } else {
                btn.background = ContextCompat.getDrawable(it, id)
            }
        }
    }

    private fun setBtnBGColorwithColorID(btn: Button, id: Int) {
        context?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btn.setBackgroundColor(ContextCompat.getColor(it, id))
            } else {
                btn.setBackgroundColor(ContextCompat.getColor(it, id))
            }
        }
    }


    /**
     * Loads the member's equipment and applies the defaults. With forceUpdateUI false, the channel
     * list reloads only if needUpdateUI was already set. It does nothing for a logged-out user.
     */
    fun loadDefaultSTB(forceUpdateUI: Boolean) {
        if (Globals.getFirebaseUID().isEmpty()) return

        if (forceUpdateUI) {
            mTCRemote?.needUpdateUI = true
        }

        val mGetMemberEquipmentRequest = GetMemberEquipmentRequest(Globals.getFirebaseUID())
        val call = WebAppServer.createService().GetMemberEquipment(mGetMemberEquipmentRequest)

        // The working bar shown here is hidden in both callbacks, but only when the activity is
        // still alive at that moment.
        if (activity is CommonAppInterface) (activity as CommonAppInterface).showWorkingBar()
        call.enqueue(object : Callback<GetMemberEquipmentResponse> {
            override fun onResponse(call: Call<GetMemberEquipmentResponse>, response: Response<GetMemberEquipmentResponse>) {
                val act = activity
                if (act == null || act.isFinishing) return

                if (act is CommonAppInterface) act.hideWorkingBar()

                // Success needs both an HTTP success and msgCode 0. A null msgDesc ends the
                // handler after the bar is already hidden.
                if (response.isSuccessful && response.body()?.msgCode == 0) {
                    response.body()?.let { body ->
                        val equipments = body.msgDesc ?: return

                        // An STB is listed only when both its brand and the STB itself have
                        // is_checked == 1. When several STBs carry flg_default == 1, the last one
                        // wins; when none does, TCRemote keeps its previous STB.
                        STBs.clear()
                        STBIDs.clear()
                        equipments.brands!!.let { brands ->
                            for (brand in brands) {
                                if (brand.is_checked != 1) continue
                                brand.stbs!!.let { stbs ->
                                    for (stb in stbs) {
                                        if (stb.is_checked != 1) continue
                                        STBs.add(stb.stb_name!!)
                                        STBIDs.add(stb.stb_id!!)

                                        if (stb.flg_default != 1) continue
                                        mTCRemote!!.currentStbName = stb.stb_name ?: ""
                                        mTCRemote!!.currentStbId = stb.stb_id ?: 0
                                    }
                                }
                            }
                        }

                        dishs.clear()
                        dishIDs.clear()
                        equipments.dishs!!.let { dishs ->
                            for (i in dishs.indices) {
                                // currentDishIndex is a position in the filtered list. Example: if
                                // the first dish is unchecked and the third is the checked
                                // default, the list holds dishes two and three, so the index
                                // becomes 1.
                                if (equipments.dishs!![i].is_checked != 1) continue
                                this@RemoteMainFragment.dishs.add(equipments.dishs!![i].dish_name!!)
                                dishIDs.add(equipments.dishs!![i].dish_id!!)

                                if (equipments.dishs!![i].flg_default != 1) continue
                                mTCRemote!!.currentDishIndex = dishIDs.size - 1
                                mTCRemote!!.currentDishId = equipments.dishs!![i].dish_id!!
                            }
                        }

                        // Remote codes are fetched after the default IDs are stored, so they match
                        // the new default equipment.
                        mBLRemote?.getRemoteCodesFromFirebase()
                        mTCRemote?.getRemoteCodes()

                        updateDropdown(STBs, dishs)
                        updateChannelListOfDefaultStb()
                    }
                } else {
                    Log.d(TAG, "GetMemberEquipment Failed !=" + mGetMemberEquipmentRequest)
                }
            }

            override fun onFailure(call: Call<GetMemberEquipmentResponse>?, t: Throwable?) {
                val act = activity
                if (act == null || act.isFinishing) return

                if (act is CommonAppInterface) act.hideWorkingBar()

                if (Globals.getFirebaseUID().isNotEmpty()) {
                    Toast.makeText(context, R.string.msg_cannot_load_default_stb, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Publishes the lists to TCRemote, rebinds both spinners, and restores the selections by name.
     * If the stored names or either list are empty, it clears the channel list and returns before
     * any listener is attached.
     */
    fun updateDropdown(STBs: ArrayList<String>, dishs: ArrayList<String>) {
        activity?.let { act ->
            if(act.isFinishing) return

            mTCRemote!!.dishTypeNameList = dishs
            mTCRemote!!.stbNameList = STBs
            mDISHSpinner!!.adapter = ArrayAdapter(act, android.R.layout.simple_spinner_dropdown_item, mTCRemote!!.dishTypeNameList)
            mSTBSpinner!!.adapter = ArrayAdapter(act, android.R.layout.simple_spinner_dropdown_item, mTCRemote!!.stbNameList)

            val oldDishName = mTCRemote!!.getCurrentDishTypeName()
            val oldStbName = mTCRemote!!.getCurrentActiveStbName()

            if (oldDishName!!.isNotEmpty() && oldStbName.isNotEmpty() &&
                    mTCRemote!!.dishTypeNameList.isNotEmpty() && mTCRemote!!.stbNameList.isNotEmpty()) {
                mDISHSpinner?.setSelection(mTCRemote!!.dishTypeNameList.indexOf(oldDishName))
                mSTBSpinner?.setSelection(mTCRemote!!.stbNameList.indexOf(oldStbName))
            } else {
                mRemoteChannelFragment?.clearChannelList()
                return
            }

            // This runs only the first time. Seeding from TCRemote makes updateDefaultEquipment
            // see no change for the initial selections, so nothing is saved back to the server.
            if (STBID == -1 && dishID == -1) {
                STBID = mTCRemote!!.currentStbId
                dishID = mTCRemote!!.currentDishId

                // attach the selection listeners only after the initial selections have been applied
                view?.postDelayed(object : Runnable {
                    override fun run() {
                        mSTBSpinner?.onItemSelectedListener = this@RemoteMainFragment
                        mDISHSpinner?.onItemSelectedListener = this@RemoteMainFragment
                    }
                }, 1000)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Maps the spinner position to an ID through the parallel lists, giving 0 when the position is
     * out of range. Either spinner then calls updateDefaultEquipment, which decides whether
     * anything changed.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent?.id) {
            R.id.STBSpinner -> {
                STBID = if (STBIDs.size > position) STBIDs[position] else 0
                mTCRemote?.let {
                    it.currentStbName = if (it.stbNameList.size > position) it.stbNameList[position] else ""
                }
            }

            R.id.DISHSpinner -> {
                dishID = if (dishIDs.size > position) dishIDs[position] else 0
                mTCRemote!!.currentDishIndex = position

            }
        }
        updateDefaultEquipment()
    }


    fun updateDefaultEquipment() {
        Log.d(TAG, "updateDefaultEquipment")
        // Stops when neither ID maps to a position, or when the chosen pair already matches
        // TCRemote. The pair check is what keeps the initial seeded selection from writing back.
        if (STBID == 0 && dishID == 0) return

        if (STBID == mTCRemote!!.currentStbId &&
            dishID == mTCRemote!!.currentDishId) return

        Log.d(TAG, "need update!!")

        // Local state changes first and the channel list is reloaded before the server call. A
        // failed SetDefaultEquipment shows a toast but does not restore the previous IDs.
        mTCRemote!!.currentStbId = STBID
        mTCRemote!!.currentDishId = dishID

        mBLRemote?.getRemoteCodesFromFirebase()
        mTCRemote?.getRemoteCodes()

        mTCRemote!!.needUpdateUI = true
        updateChannelListOfDefaultStb()

        // Call WebService for Update user choice Default Equipment
        val setDefaultEquipmentRequest = SetDefaultEquipmentRequest(Globals.getFirebaseUID(), mTCRemote!!.currentStbId, mTCRemote!!.currentDishId)
        WebAppServer.createService().SetDefaultEquipment(setDefaultEquipmentRequest)
                .enqueue(object : Callback<SetDefaultEquipmentResponse> {
                    override fun onResponse(call: Call<SetDefaultEquipmentResponse>?, response: Response<SetDefaultEquipmentResponse>?) {
                        val act = activity
                        if (act == null || act.isFinishing) return

                        // The confirmation toast combines the current STB name with the dish name
                        // in parentheses.
                        Utils.showNotifyToast(act, "${mTCRemote?.currentStbName} (${mTCRemote?.getCurrentDishTypeName()}) เป็นอุปกรณ์หลัก")
                    }

                    override fun onFailure(call: Call<SetDefaultEquipmentResponse>?, t: Throwable?) {
                        val act = activity
                        if (act == null || act.isFinishing) return

                        Toast.makeText(activity, "เปลี่ยนอุปกรณ์หลักไม่สำเร็จ! กรุณาลองใหม่", Toast.LENGTH_LONG).show()
                    }
                })

    }

    /**
     * Reloads the list only when needUpdateUI is set and the channel tab is active. While the
     * remote tab shows, the flag stays set for a later call.
     */
    fun updateChannelListOfDefaultStb() {
        activity?.let { act ->
            if(act.isFinishing) return

            if (!mTCRemote!!.needUpdateUI) return
            if (CURRENT_BUTTON == TAG_REMOTE_REMOTE) return

            if (mRemoteChannelFragment == null) {
                mRemoteChannelFragment = RemoteChannelFragment.newInstance()
                fragmentManager?.beginTransaction()?.replace(R.id.remote_content_fragment, mRemoteChannelFragment, TAG_REMOTE_CHANNEL)?.commit()
            }
            mRemoteChannelFragment?.loadChannelList()
            mTCRemote!!.needUpdateUI = false

        }
    }


    /**
     * Clears the current STB name and dish index before the alert, so later name lookups in
     * TCRemote see no selection.
     */
    fun alertNoValidSTB() {

        mTCRemote!!.currentStbName = ""
        mTCRemote!!.currentDishIndex = -1

        context?.let {
            AlertDialog.Builder(it)
                    .setMessage(R.string.ErrorNoValidSTB)
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show()
        }
    }

    /**
     * Same reset as alertNoValidSTB. The positive button opens AudienceInfoActivity with the
     * AUDIENCE_INFO extra set to TAG_AUDIENCE_EQUIPMENT; the negative button only closes.
     */
    fun alertNeedSetProfile() {
        mTCRemote!!.currentStbName = ""
        mTCRemote!!.currentDishIndex = -1

        context?.let {
            AlertDialog.Builder(it)
                    .setMessage(R.string.ErrorNoRemoteControl)
                    .setPositiveButton(R.string.btn_set_profile, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            val intent = Intent(activity, AudienceInfoActivity::class.java)
                            intent.putExtra("AUDIENCE_INFO", "TAG_AUDIENCE_EQUIPMENT")
                            activity?.startActivity(intent, null)
                        }
                    })
                    .setNegativeButton(R.string.Dlg_LATER, null)
                    .create().show()
        }
    }

    /**
     * Handles the answer from TCRemoteDialogFragment. Only the exact IR-module choice sets hasJack
     * and maximum volume; any other string is treated as headphones and clears hasJack.
     */
    override fun onSelectChoice(choice: String) {
        if ("SELECT_CHOICE_IR_MODULE" == choice) {
            mTCRemote?.hasJack = true
            activity?.let {
                mTCRemote?.setMaxVolume(it)
            }

            mIRSignImage?.setImageResource(R.drawable.ir_sign)

            Utils.showNotifyToast(activity, R.string.toast_choice_ir_module)
        } else {
            mTCRemote?.hasJack = false
            Utils.showNotifyToast(activity, R.string.toast_choice_headphone)
        }
    }

    /**
     * Recomputes the indicator from the two singletons: on when a BroadLink default device is
     * found or a jack module is set, off otherwise.
     */
    override fun onTCRemoteStatusChanged() {
        val act = activity ?: return

        val foundDefaultDevice = BLRemote.getInstant(act).foundDefaultDevice()
        val hasJackModule = TCRemote.getInstant(act).hasJack
        val img = if (foundDefaultDevice || hasJackModule) R.drawable.ir_sign else R.drawable.ir_sign_off
        mIRSignImage?.setImageResource(img)
    }

    companion object {
        fun newInstance(): RemoteMainFragment {
            return RemoteMainFragment()
        }
    }
}
