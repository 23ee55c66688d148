/*
 * Shows live channels as one horizontal scrolling row and opens a topic page when a channel is
 * tapped. Once the activity is created, the fragment sets up the RecyclerView and calls
 * ReloadLiveChannelist. That method builds a GetFeedRequest and hands it, with a Retrofit
 * callback, to AppDataModel. A response with non-null data goes to updateChannelLives, which
 * refills mChannelLives and creates the adapter the first time. The adapter reports taps back
 * through onItemClick, which sends an analytics event and starts TopicPageActivity with the item
 * passed as JSON.
 */
package net.evvotec.app.tcapp.LiveChannelBar

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson

import net.evvotec.app.tcapp.AppDataModel
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.TopicPageActivity
import net.evvotec.app.tcapp.WebAPIs.base.ServiceInterface
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetFeedResponse
import net.evvotec.app.tcapp.model.FeedItem

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveChannelBarFragment : Fragment(), LiveChannelListAdapter.OnClickCallback {

    private var livechannelAdapter: LiveChannelListAdapter? = null
    private var mChannelLives: ArrayList<FeedModel> ? = null
    internal var mChannelRecyclerView : RecyclerView? = null

    private val TAG = "LiveChannelBarFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live_channel_bar, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Initial RecycleView
        mChannelRecyclerView = view!!.findViewById<View>(R.id.recyclerView_channellive) as RecyclerView
        // A GridLayoutManager with span count 1 and HORIZONTAL orientation lays the channels out
        // as a single row that scrolls sideways.
        mChannelRecyclerView!!.layoutManager = GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false)
        // On the first creation livechannelAdapter is still null here, so the list starts empty;
        // updateChannelLives attaches the adapter once data arrives.
        mChannelRecyclerView!!.adapter = livechannelAdapter

        ReloadLiveChannelist()
    }

    companion object {
        fun newInstance()
                : LiveChannelBarFragment {
            return LiveChannelBarFragment()
        }
    }


    fun updateChannelLives(channels: java.util.ArrayList<FeedModel>) {
        // An empty result returns early, so the bar keeps its current channels rather than being
        // cleared.
        if (channels.isEmpty()) {
            return
        }

        if (mChannelLives == null) {
            mChannelLives = ArrayList()
        }

        // The list is cleared and refilled in place because the adapter holds this same ArrayList
        // reference, so it sees the new contents without being rebuilt.
        mChannelLives?.let {
            it.clear()
            it.addAll(channels)

            if (livechannelAdapter == null) {
                // Created only on the first non-empty result; if the view does not exist yet,
                // mChannelRecyclerView is null and onActivityCreated attaches the adapter later
                // instead.
                livechannelAdapter = LiveChannelListAdapter(context, mChannelLives!!, this)
                mChannelRecyclerView?.let { it.adapter = livechannelAdapter }
            }
            // Goes through the RecyclerView's current adapter, so nothing is notified while the
            // view is absent.
            mChannelRecyclerView?.let { it.adapter?.notifyDataSetChanged() }
            Log.d(TAG, "updateChannelLives livechannelAdapter=" + livechannelAdapter)
        }
    }


    fun ReloadLiveChannelist() {

        val si: ServiceInterface = WebAppServer.createService()

        val request : GetFeedRequest = GetFeedRequest(
            Globals.getFirebaseUID(),
            0,
            Globals.getUUID(),
            0
        )
        // The Call is not enqueued here; it is handed with the request and callback to
        // AppDataModel.instance.getFeedLive.
        val feedLive : Call<GetFeedResponse> = si.getFeedLive(request)

        val mCallback: Callback<GetFeedResponse> = object: Callback<GetFeedResponse> {
            override fun onResponse(call: Call<GetFeedResponse>, response: Response<GetFeedResponse>) {
                try{
                    val feedResponse : GetFeedResponse? = response.body()
                    // A null body or null data is skipped without any update, and any exception
                    // thrown while updating is only logged.
                    feedResponse?.data?.let {
                        updateChannelLives(it)

                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message)
                }
            }

            override fun onFailure(call: Call<GetFeedResponse>, t: Throwable) {
                // Failures are ignored; the bar keeps its current channels
            }
        }

        AppDataModel.instance.getFeedLive(request, feedLive, mCallback)
    }

    /**
     * Does nothing before the first successful load, because the adapter is null or empty until
     * then.
     */
    fun scrollToFirst() {
        livechannelAdapter?.let {
            if (it.itemCount > 0) {
                mChannelRecyclerView?.scrollToPosition(0)
            }
        }
    }

    /**
     * Receives the tapped model and its adapter position; the analytics event reports position +
     * 1, so the first channel is counted as 1.
     */
    override fun onItemClick(feedModel: FeedModel, position: Int) {
        val feedItem = FeedItem(feedModel)

        activity?.let { act ->
            act.let {
                val analytic = TCAnalytic.getInstant(it)
                val screen_name = resources.getString(R.string.screen_live)
                val event_action = resources.getString(R.string.show_program_by_channel_list_hor)
                // Only channel_pin == 1 takes this branch; every other value, including 0, sends
                // the adv string as the third event argument instead of event_action.
                if (feedItem.channel_pin == 1) {
                    analytic.sendEvents(
                        screen_name, event_action, event_action, "",
                        feedItem.nam_channel_th, feedItem.nam_epg_th, feedItem.nam_epg_th,
                        feedItem.community, position + 1
                    )
                } else {
                    analytic.sendEvents(
                        screen_name, event_action, resources.getString(R.string.show_program_by_channel_list_adv), "",
                        feedItem.nam_channel_th, feedItem.nam_epg_th, feedItem.nam_epg_th,
                        feedItem.community, position + 1
                    )
                }
            }
        }
        // Open the topic detail view
        val intent = Intent(activity, TopicPageActivity::class.java)
        intent.putExtra("EXTRA_TOPIC_TITLE", feedItem.nam_channel_th)
        intent.putExtra("EXTRA_TOPIC_POST_ID", feedItem.id_post)
        // The whole FeedItem is serialized with Gson under EXTRA_TOPIC_OBJECT, alongside the
        // separate title and post id extras.
        intent.putExtra("EXTRA_TOPIC_OBJECT", Gson().toJson(feedItem, FeedItem::class.java))
        intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false)
        intent.putExtra("EXTRA_TOPIC_SOURCE", "LIVE")
        activity?.startActivity(intent)
    }
}
