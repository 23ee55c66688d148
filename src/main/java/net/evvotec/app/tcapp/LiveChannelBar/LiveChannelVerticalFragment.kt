/*
 * Fetches the live feed from the server and shows it as a single-column vertical list.
 * onActivityCreated sets up the RecyclerView, attaches any touch listener set beforehand and
 * starts a load. The response callback either refills the existing list in place or, on the first
 * load, builds the adapter around a fresh copy. Item taps flow from the adapter into onItemClick
 * here and on to the callback given through setOnClickCallback. bLoading stops a second request
 * from starting while one is pending.
 */
package net.evvotec.app.tcapp.LiveChannelBar

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

import net.evvotec.app.tcapp.AppDataModel
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetFeedResponse
import net.evvotec.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveChannelVerticalFragment : Fragment(),
        LiveChannelVerticalListAdapter.OnClickCallback {
    private val TAG = "LiveChannelVertical"

    /**
     * Null until the first usable response; after that the same list object is refilled, so the
     * adapter keeps reading it.
     */
    private var mChannelLives:ArrayList<FeedModel>? = null

    internal var mChannelRecyclerView: RecyclerView? = null
    private var livechannelAdapter: LiveChannelVerticalListAdapter? = null

    /**
     * Receives forwarded item taps; must be set before the user can tap a row.
     */
    var mOnClickCallback: LiveChannelVerticalListAdapter.OnClickCallback? = null
    /**
     * Read only in onActivityCreated, so a listener set after that never reaches the list.
     */
    var mOnTouchListener: View.OnTouchListener? = null

    /**
     * True while a feed request is pending; both onResponse and onFailure clear it, so a later
     * reload can run.
     */
    private var bLoading = false

    companion object {
        fun newInstance (): LiveChannelVerticalFragment {
            val f = LiveChannelVerticalFragment()
            return f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_live_channel_vertical, container, false)


        return view

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val v  = view


        // The view is present here because onCreateView always returns the inflated layout.
        mChannelRecyclerView = v!!.findViewById(R.id.recyclerView_channellive) as RecyclerView
        // A span count of 1 makes the grid act as a single vertical column.
        mChannelRecyclerView!!.layoutManager = GridLayoutManager(activity, 1, LinearLayoutManager.VERTICAL, false)
        // On first creation the adapter is still null; the response callback attaches it once data
        // arrives.
        mChannelRecyclerView!!.adapter = livechannelAdapter

        mOnTouchListener?.let { mChannelRecyclerView?.setOnTouchListener(it) }

        ReloadLiveChannelist()
    }

    /**
     * Returns at once while a request is pending, so repeated calls such as pull-to-refresh do not
     * overlap.
     */
    fun ReloadLiveChannelist(){
        if (bLoading) return

        val si = WebAppServer.createService()

        // Built from the current Firebase UID and device UUID held in Globals.
        val livechannels_data = GetFeedRequest(
                Globals.getFirebaseUID(),
                0,
                Globals.getUUID(),
                0)

        // The call object and its request are both handed to AppDataModel, which decides how the
        // call is run.
        val livechannels = si.getFeedLive(livechannels_data)

        // Set just before the request is dispatched; every callback path clears it again.
        bLoading = true

        AppDataModel.instance.getFeedLive(livechannels_data, livechannels, object : retrofit2.Callback<GetFeedResponse> {
            override fun onResponse(call: Call<GetFeedResponse>, response: Response<GetFeedResponse>) {
                bLoading = false
                try {
                    // On a refresh, the new data is copied into the list the adapter was built
                    // with, so the adapter keeps the same list reference.
                    val newData = response.body()?.data

                    // On a refresh, notifyDataSetChanged redraws the list the adapter already
                    // holds, which now contains the newly fetched items.
                    if (livechannelAdapter != null && mChannelLives != null && newData != null) {
                        mChannelLives!!.clear()
                        mChannelLives!!.addAll(newData)
                        mChannelRecyclerView?.adapter?.notifyDataSetChanged()
                    } else {
                        // A copy, as the data may be AppDataModel's cached list itself.
                        mChannelLives = newData?.let { ArrayList(it) }
                        // If the fragment has no context, the adapter stays null and nothing is
                        // shown.
                        livechannelAdapter = context?.let {
                            LiveChannelVerticalListAdapter(
                                    it, mChannelLives!!, this@LiveChannelVerticalFragment)
                        }
                        mChannelRecyclerView?.adapter = livechannelAdapter
                    }


                } catch (e: Exception) {
                    // Errors are logged and not rethrown; bLoading was already cleared above.
                    Utils.logError(TAG, e)
                }
            }

            override fun onFailure(call: Call<GetFeedResponse>, t: Throwable) {
                // On failure the list keeps whatever it showed before.
                bLoading = false
            }

        })


    }

    fun scrollToFirst(){
        // With no adapter yet, the count is 0 and no scroll happens.
        val itemCount = livechannelAdapter?.itemCount ?: 0
        if (itemCount > 0){
            mChannelRecyclerView?.scrollToPosition(0)
        }
    }

    fun setOnClickCallback(onClickCallback: LiveChannelVerticalListAdapter.OnClickCallback){
        mOnClickCallback = onClickCallback
    }

    fun setOnTouchListener(onTouchListener: View.OnTouchListener ){
        mOnTouchListener = onTouchListener
    }

    /**
     * The adapter calls this for each tap; the item and position are passed on unchanged.
     */
    override fun onItemClick(feedModel: FeedModel, position: Int) {
        mOnClickCallback!!.onItemClick(feedModel, position)
    }

}
