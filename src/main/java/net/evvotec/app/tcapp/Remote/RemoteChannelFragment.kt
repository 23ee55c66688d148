/*
 * Shows the channel list of the current set-top box dish as a grid and sends a channel change when
 * a tile is tapped. onCreate takes the database reference and the two remote singletons, and
 * onActivityCreated wires the RecyclerView to a GridLayoutManager whose column count follows
 * screen orientation. loadChannelList reads the node stb/<box>/<dish> once, rebuilds
 * TCRemote.stbChannelList sorted by channel number, and fills a ChannelListAdapter. The adapter's
 * click callback picks the BroadLink or TCRemote infrared path, shows a toast and logs an
 * analytics event. loadChannelList must run only after onActivityCreated, because it non-null
 * asserts the recycler view and context set there.
 */
package net.evvotec.app.tcapp.Remote

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import net.evvotec.app.tcapp.MyFirebaseDBUtil
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.WebAPIs.datamodel.STBChannel
import net.evvotec.app.tcapp.broadlink.BLRemote
import net.evvotec.lib.CommonAppInterface

class RemoteChannelFragment : Fragment() {

    private val TAG = "RemoteChannelFragment"

    private var mDatabase : DatabaseReference? = null
    private var mTCAnalytic : TCAnalytic? = null
    private var mContext : Context? = null

    /**
     * The channel list is held by the TCRemote singleton rather than this fragment, so each load
     * rebuilds that shared list.
     */
    private var mTCRemote : TCRemote? = null
    private var mBLRemote : BLRemote? = null

    internal var mChannelRecyclerView : RecyclerView? = null
    private var mGridLayoutManager : GridLayoutManager? = null
    /**
     * Adapter built from the first channel of a load; every later channel of the same load is
     * appended to it.
     */
    private var mChannelAdapter : ChannelListAdapter? = null


    companion object {
        fun newInstance(): RemoteChannelFragment {
            return RemoteChannelFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mDatabase = MyFirebaseDBUtil.database.reference
        // If the fragment has no context yet, both remotes stay null and loadChannelList returns
        // at once.
        mBLRemote = context?.let { BLRemote.getInstant(it) }

        mTCRemote = context?.let { TCRemote.getInstant(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_remote_channel, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mContext = activity
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }

        // Starts with 3 columns; updateGridLayoutColumn below corrects this for the current
        // orientation.
        mGridLayoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        mChannelRecyclerView = view!!.findViewById<View>(R.id.recyclerView) as RecyclerView
        mChannelRecyclerView?.layoutManager = mGridLayoutManager
        mChannelRecyclerView?.isNestedScrollingEnabled = false

        // onConfigurationChanged only reports later changes, so the starting orientation is
        // applied here.
        updateGridLayoutColumn(resources.configuration)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        updateGridLayoutColumn(newConfig)
    }

    /**
     * Does nothing before the first successful load, since no adapter is set until then.
     */
    fun clearChannelList() {
        if (mChannelRecyclerView?.adapter != null) {
            (mChannelRecyclerView?.adapter as ChannelListAdapter).clearSTBChannel()
        }
    }

    fun loadChannelList() {
        val remoteSTB = mTCRemote ?: return

        // With no dish selected, nothing is requested and the working bar is never shown, so the
        // grid keeps whatever it had.
        if (remoteSTB.getCurrentDishNodeName().isEmpty())
            return

        if (activity is CommonAppInterface)
            (activity as CommonAppInterface).showWorkingBar()

        // Emptied before the request so the list reads as empty while the read is pending.
        remoteSTB.stbChannelList.clear()

        // For example box "A" and dish "B" give the path "stb/A/B".
        val dishNodeString = "stb/" + remoteSTB.getCurrentActiveStbName() + "/" + remoteSTB.getCurrentDishNodeName()
        // A single-value listener reads the node once and does not follow later database changes.
        mDatabase?.child(dishNodeString)?.addListenerForSingleValueEvent(
                object : ValueEventListener {

                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        // The bar is hidden first, whether or not the node exists.
                        if (activity is CommonAppInterface)
                            (activity as CommonAppInterface).hideWorkingBar()

                        if (dataSnapshot.exists()) {
                            mTCRemote!!.stbChannelList.clear()
                            val channelsList = dataSnapshot.value
                            // Each child node is a channel holding its number and logo url
                            for (stbEntry in (channelsList as HashMap<*, *>).entries) {
                                val channelNode = stbEntry.key.toString()
                                // Defaults used when a child lacks a key: a channel without
                                // channel_number keeps 0 and sorts first.
                                var channelNumber = 0
                                var channel_logo_ur = ""
                                val channelValue = stbEntry.value
                                for (channelDetailEntry in (channelValue as HashMap<*, *>).entries) {
                                    if (channelDetailEntry.key.toString() == "channel_number") {
                                        // Whole numbers from the database print as digits such as
                                        // "12"; text that is not an integer makes toInt throw.
                                        channelNumber = channelDetailEntry.value.toString().toInt()
                                    } else if (channelDetailEntry.key.toString() == "url_image") {
                                        channel_logo_ur = channelDetailEntry.value.toString()
                                    }
                                }
                                mTCRemote!!.stbChannelList.add(STBChannel(channelNode, channelNumber, channel_logo_ur))
                            }

                            // Channels numbered 5, 1, 3 become 1, 3, 5; the sorted copy replaces
                            // the list object held by TCRemote.
                            mTCRemote!!.stbChannelList = ArrayList(mTCRemote!!.stbChannelList.sortedBy { it.channel_number })

                            // Dropping the adapter makes the first loop pass build a fresh one; if
                            // the node had no children it stays null.
                            mChannelRecyclerView!!.adapter = null

                            for (stbChannel in mTCRemote!!.stbChannelList) {
                                if (mChannelRecyclerView!!.adapter == null) {
                                    // Every tile shares this callback, which receives the tapped
                                    // channel's number, name and programme strings.
                                    mChannelAdapter = ChannelListAdapter(mContext!!, stbChannel, object : ChannelListAdapter.OnClickCallback {
                                        override fun onItemClick(channel_number: Int, channel_name: String, position: Int, nam_epg_th: String, nam_program_th: String, program_type_name_th: String) {
                                            // A found BroadLink default device takes precedence
                                            // over the TCRemote infrared path.
                                            if (mBLRemote!!.foundDefaultDevice()) {
                                                mBLRemote?.transmitIrCodeChNumber(channel_number.toString())
                                            } else {
                                                // Without any IR module or jack the tap only shows
                                                // an alert; the BroadLink wording is chosen when a
                                                // default device is configured but
                                                // foundDefaultDevice was false.
                                                if (mTCRemote!!.getIRType() == "No_IR" && !mTCRemote!!.hasJack) {
                                                    var alertMsgId = R.string.alert_no_ir_module
                                                    if(mBLRemote!!.hasDefaultDevice()){
                                                        alertMsgId = R.string.alert_no_ir_module_broadlink_need_wifi
                                                    }

                                                    if (context != null)
                                                        AlertDialog.Builder(context!!).setMessage(alertMsgId).setPositiveButton(android.R.string.ok, null).create().show()
                                                    // Returning here skips both the toast and the
                                                    // analytics event.
                                                    return
                                                } else {
                                                    mTCRemote!!.infraredTransmitChNumber(channel_number.toString())
                                                }
                                            }
                                            // Toast ends with the channel name and the active box
                                            // name in parentheses.
                                            Toast.makeText(context, getString(R.string.toast_change_to_channel)
                                                    + " " + channel_name
                                                    + " (กล่อง " + mTCRemote!!.getCurrentActiveStbName() + ")"
                                                    , Toast.LENGTH_SHORT
                                            ).show()
                                            // Log Event
                                            try {
                                                // Any exception while building or sending the event,
                                                // including from a non-null assertion, is caught and
                                                // dropped, so the tap itself has already taken
                                                // effect.
                                                val remoteAction = resources.getString(R.string.rc_action_channel)
                                                val remoteView = if (mTCRemote!!.isUpSideDown) {
                                                    "UpSideDownView_Yes"
                                                } else {
                                                    "UpSideDownView_No"
                                                }
                                                // For channel 12 named "News" the label is
                                                // "12,News".
                                                val remoteLabel = channel_number.toString() + "," + channel_name
                                                val remoteIR = if (mBLRemote!!.foundDefaultDevice()) {
                                                    "BroadLink ${BLRemote.getDeviceNameByType(mBLRemote!!.getDefaultDevice()!!.type)}"
                                                } else {
                                                    mTCRemote!!.getIRType()
                                                }
                                                // Comma-joined in the order box name, dish type
                                                // name, IR source, view orientation flag.
                                                val remoteValue = "" + mTCRemote!!.getCurrentActiveStbName() + "," + mTCRemote!!.getCurrentDishTypeName() + "," +
                                                        remoteIR + "," + remoteView

                                                mTCAnalytic!!.sendEvents(resources.getString(R.string.screen_remote),
                                                        remoteAction,
                                                        remoteLabel, remoteValue, channel_name, nam_epg_th, nam_program_th, program_type_name_th, 0)
                                            } catch (e: Exception) {
                                            }
                                        }
                                    })

                                    mChannelRecyclerView!!.adapter = mChannelAdapter
                                } else {
                                    val tempAdapter = mChannelRecyclerView!!.adapter as ChannelListAdapter
                                    tempAdapter.addSTBChannel(stbChannel)
                                }
                            }
                        }

                        // When the node is missing the adapter was never reset, so old tiles are
                        // cleared here to match the empty list.
                        if (mTCRemote != null && mTCRemote!!.stbChannelList.size == 0) {
                            val tempAdapter = mChannelRecyclerView?.adapter as? ChannelListAdapter
                            tempAdapter?.clearSTBChannel()
                        }
                    }

                    // Only the bar is hidden; stbChannelList stays emptied while the adapter still
                    // shows its previous tiles.
                    override fun onCancelled(databaseError: DatabaseError?) {
                        if (activity is CommonAppInterface)
                            (activity as CommonAppInterface).hideWorkingBar()
                    }
                }
        )
    }

    private fun updateGridLayoutColumn(newConfig: Configuration?) {
        // Skipped until onActivityCreated has set the recycler view.
        if (activity != null && newConfig != null && mChannelRecyclerView != null) {
            var columnNumber = 3
            // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, giving 3 columns; landscape or
            // undefined orientation gives 4.
            if (newConfig.orientation != 1) {
                columnNumber = 4
            }
            mGridLayoutManager?.spanCount = columnNumber
        }
    }
}
