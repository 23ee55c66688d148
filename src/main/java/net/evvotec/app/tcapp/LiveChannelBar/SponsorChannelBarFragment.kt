/*
 * Shows a horizontal bar of sponsor channels taken from the live feed. The host calls
 * reloadSponsorChannelist, which posts a feed request and keeps only entries whose channel_pin is
 * 2. It hands those to showSponsorChannelist to build a fresh SponsorChannelListAdapter, sets the
 * fragment view's visibility, and reports the count through SponsorChannelReloadCallBack. The
 * RecyclerView and its layout manager are set up in onActivityCreated, so only a reload that
 * returns after that point can fill the list. Tapping a channel logs an analytics event and opens
 * TopicPageActivity.
 */
package net.evvotec.app.tcapp.LiveChannelBar

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson

import kotlin.TypeCastException

import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.TopicPageActivity
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel
import net.evvotec.app.tcapp.WebAPIs.request.GetFeedRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetFeedResponse
import net.evvotec.app.tcapp.model.FeedItem

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SponsorChannelBarFragment : Fragment() {
    private var mSponsorChannelRecyclerView: RecyclerView? = null
    private var sponsorAdapter: SponsorChannelListAdapter? = null
    private val TAG = "SponsorChannelBarFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sponsor_channel_bar, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view must already be inflated by onCreateView; if the RecyclerView id is missing,
        // this throws instead of leaving the field null.
        mSponsorChannelRecyclerView = view?.findViewById(R.id.recyclerView_channelsponsor) as RecyclerView? ?:
                throw TypeCastException("null cannot be cast to non-null type android.support.v7.widget.RecyclerView")

        // A single-span horizontal grid acts as one row; if the fragment has no context, the
        // layout manager is set to null.
        mSponsorChannelRecyclerView?.layoutManager = context?.let {
            SponsorGridLayoutManager(it, 1, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    companion object {

        fun newInstance() = SponsorChannelBarFragment()
    }

    interface SponsorChannelReloadCallBack {
        fun OnUpdateListSize(size: Int)
    }

    /**
     * The callback is invoked only when the HTTP call succeeds, the body code is 0 and data is
     * non-null; otherwise neither the visibility nor the callback is touched.
     */
    fun reloadSponsorChannelist(callback: SponsorChannelReloadCallBack) {
        val fAuthToken = Globals.getFirebaseUID()
        val session = Globals.getUUID()
        val inputModel = GetFeedRequest(fAuthToken, 0, session, 0)
        WebAppServer.createService().getFeedLive(inputModel).enqueue(object : Callback<GetFeedResponse> {
            override fun onResponse(call: Call<GetFeedResponse>?, response: Response<GetFeedResponse>?) {
                if (response!!.isSuccessful && response!!.body()?.code == 0) {
                    response!!.body()?.data?.let {
                        // Only channels pinned as sponsors (channel_pin == 2)
                        var filterList = it.filter { data -> data.channel_pin == 2 }
                        // Example: a feed of five items with two pinned as 2 shows the bar and
                        // reports 2, while a feed with none pinned hides it with GONE and reports
                        // 0.
                        if( filterList!!.size > 0) {
                            showSponsorChannelist(filterList as ArrayList<FeedModel>)
                            view?.visibility = View.VISIBLE
                            callback.OnUpdateListSize(filterList!!.size)
                        }
                        else {
                            view?.visibility = View.GONE
                            callback.OnUpdateListSize(0)
                        }
                    }
                }
            }

            // A network failure is ignored, so the bar keeps whatever state the last successful
            // reload left it in.
            override fun onFailure(call: Call<GetFeedResponse>?, t: Throwable?) {
            }

        })
    }

    /**
     * Each call replaces the adapter outright rather than updating the old one's list, so the
     * RecyclerView rebinds everything from the new list.
     */
    fun showSponsorChannelist(sponsorList: ArrayList<FeedModel>) {

        sponsorAdapter = SponsorChannelListAdapter(context, sponsorList, object : SponsorChannelListAdapter.OnClickCallback{
            override fun onItemClick(feedModel: FeedModel, position: Int) {
                var feedItem = FeedItem(feedModel)
                // The analytics event is sent only while the fragment is attached to an activity,
                // and the position is reported 1-based, so the first channel logs 1.
                activity?.let { act ->
                    TCAnalytic.getInstant(act).sendEvents(resources.getString(R.string.screen_live),
                            resources.getString(R.string.show_program_by_channel_list_adv_pin),
                            resources.getString(R.string.show_program_by_channel_list_adv_pin),
                            "",
                            feedItem.nam_channel_th,
                            feedItem.nam_epg_th,
                            feedItem.nam_epg_th,
                            feedItem.community,
                            position + 1)
                }
                val intent = Intent(activity, TopicPageActivity::class.java)
                intent.putExtra("EXTRA_TOPIC_TITLE", feedItem.nam_channel_th)
                intent.putExtra("EXTRA_TOPIC_POST_ID", feedItem.id_post)
                // The whole FeedItem travels as JSON so TopicPageActivity can rebuild it; the
                // title and post id are also passed as separate extras.
                intent.putExtra("EXTRA_TOPIC_OBJECT", Gson().toJson(feedItem, FeedItem::class.java))
                intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false)
                intent.putExtra("EXTRA_TOPIC_SOURCE", "LIVE")
                activity?.startActivity(intent)
            }
        })
        mSponsorChannelRecyclerView?.adapter = sponsorAdapter
        mSponsorChannelRecyclerView?.adapter?.notifyDataSetChanged()
    }

    inner class SponsorGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) : GridLayoutManager(context, spanCount, orientation, reverseLayout){
        /**
         * Scrolling starts disabled, so the bar stays fixed until setScrollEnabled(true) is
         * called, and even then each direction also needs the base grid to allow it.
         */
        private var isScrollEnabled = false

        fun setScrollEnabled(flag: Boolean){
            isScrollEnabled = flag
        }

        override fun canScrollVertically(): Boolean {
            return isScrollEnabled && super.canScrollVertically()
        }

        override fun canScrollHorizontally(): Boolean {
            return isScrollEnabled && super.canScrollHorizontally()
        }
    }
}
