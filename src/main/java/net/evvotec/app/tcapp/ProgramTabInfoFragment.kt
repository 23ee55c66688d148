/*
 * Shows one program's details and the set-top-box channel numbers for one feed item. newInstance
 * stores the item as Gson JSON in the arguments, and onCreate turns it back into mTopicItem.
 * onActivityCreated sets fonts and connects the RecyclerView to its adapter. onStart and
 * updateFeedItem then start two asynchronous Retrofit calls: one fills the text views and the
 * other fills the adapter. When mTopicItem is null, both calls return without a request, and a
 * failed or unsuccessful response leaves the shown content unchanged.
 */
package net.evvotec.app.tcapp

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.androidquery.AQuery
import com.google.gson.Gson

import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.request.GetProgramInfoRequest
import net.evvotec.app.tcapp.WebAPIs.request.GetStbChannelNumberRequest
import net.evvotec.app.tcapp.WebAPIs.request.GetStbChannelNumberResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetProgramInfoResponse
import net.evvotec.app.tcapp.adapter.StbChannelNumberAdapter
import net.evvotec.app.tcapp.model.FeedItem

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProgramTabInfoFragment : Fragment() {

    /**
     * Gives id_channel and id_program to both requests. It is null until onCreate finds arguments
     * or updateFeedItem is called.
     */
    private var mTopicItem: FeedItem? = null

    /**
     * Created in onActivityCreated only when the fragment has an activity;
     * updateStbChannelNumberList skips the list update while it is null.
     */
    private var mStbChannelNumberAdapter: StbChannelNumberAdapter? = null
    private var mStbChannelNumberRecyclerView: RecyclerView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            val gson = Gson()
            // The key has to match the one newInstance writes, because the item reaches this point
            // only as a JSON string.
            mTopicItem = gson.fromJson<FeedItem>(arguments!!.getString("EXTRA_TOPIC_OBJECT"), FeedItem::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_tab_info, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // AQuery wraps the inflated root view, so every id lookup below searches this fragment's
        // layout.
        val aq = AQuery(view)

        aq.id(R.id.channelNumberValueTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(R.id.programTitleValueTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(R.id.timeValueTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(R.id.aboutValueTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(R.id.equipmentTextView).typeface(MyApplication.FONT_MAIN_BOLD)

        aq.id(R.id.channelNumberTextView).typeface(MyApplication.FONT_MAIN_BOLD)
        aq.id(R.id.programTitleTextView).typeface(MyApplication.FONT_MAIN_BOLD)
        aq.id(R.id.timeTitleTextView).typeface(MyApplication.FONT_MAIN_BOLD)
        aq.id(R.id.channelNumberTextView).typeface(MyApplication.FONT_MAIN_BOLD)
        aq.id(R.id.aboutTitleTextView).typeface(MyApplication.FONT_MAIN_BOLD)


        // Without an attached activity this stays null, and the RecyclerView then gets a null
        // adapter.
        mStbChannelNumberAdapter = activity?.let { StbChannelNumberAdapter(it) }

        mStbChannelNumberRecyclerView = view!!.findViewById(R.id.recyclerViewChannelNumber) as RecyclerView
        if (mStbChannelNumberRecyclerView != null) {
            // A vertical, non-reversed linear list, with one row per channel number.
            mStbChannelNumberRecyclerView!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }
        if (mStbChannelNumberRecyclerView != null) {
            mStbChannelNumberRecyclerView!!.adapter = mStbChannelNumberAdapter
        }
    }


    override fun onStart() {
        super.onStart()

        // onStart runs after onActivityCreated, so the views and the adapter already exist when
        // responses arrive. Because onStart runs each time the fragment starts again, the data is
        // fetched again each time.
        getInformationData()
        updateStbChannelNumberList()
    }


    /**
     * Replaces the current item and fetches both data sets again, so the screen can switch
     * programs without a new fragment.
     */
    fun updateFeedItem(feedItem: FeedItem) {
        mTopicItem = feedItem

        getInformationData()
        updateStbChannelNumberList()
    }


    fun getInformationData() {

        if (mTopicItem == null) {
            return
        }

        // The program info is looked up by the pair of channel id and program id.
        val request = GetProgramInfoRequest(mTopicItem!!.id_channel, mTopicItem!!.id_program)

        val webservice = WebAppServer.createService()
        webservice.getProgramInfo(request).enqueue(object : Callback<GetProgramInfoResponse> {
            override fun onResponse(call: Call<GetProgramInfoResponse>, response: Response<GetProgramInfoResponse>) {
                // A non-2xx response leaves the text views showing their earlier values.
                if (!response.isSuccessful) {
                    return
                }

                val response = response.body()
                if (response != null) {
                    val models = response.programInfoModels
                    if (models!=null && models.isNotEmpty()) {
                        // Only the first model is shown, and any others are ignored.
                        val model = models[0]

                        if (model!=null) {
                            // Looks up the fragment's view when the callback runs. Each field
                            // shows "-" when its value is null or empty, so an empty epgStart
                            // displays "-" in the time view.
                            val aq = AQuery(view)
                            aq.id(R.id.channelNumberValueTextView).text(if (!TextUtils.isEmpty(model.namChannelTh)) model.namChannelTh else "-")
                            aq.id(R.id.programTitleValueTextView).text(if (!TextUtils.isEmpty(model.namProgramTh)) model.namProgramTh else "-")
                            aq.id(R.id.timeValueTextView).text(if (!TextUtils.isEmpty(model.epgStart)) model.epgStart else "-")
                            aq.id(R.id.aboutValueTextView).text(if (!TextUtils.isEmpty(model.descProgramTh)) model.descProgramTh else "-")
                        }
                    }
                }
            }

            // Network or parsing failures are ignored, and nothing on screen changes.
            override fun onFailure(call: Call<GetProgramInfoResponse>, t: Throwable) {

            }
        })
    }


    fun updateStbChannelNumberList() {

        if (mTopicItem == null) {
            return
        }

        // The request combines the user id from Globals.getFirebaseUID() with the item's channel
        // id.
        var request = GetStbChannelNumberRequest(Globals.getFirebaseUID(), mTopicItem!!.id_channel)
        val webservice = WebAppServer.createService()
        webservice.GetStbChannelNumber(request).enqueue(object : Callback<GetStbChannelNumberResponse> {
            override fun onResponse(call: Call<GetStbChannelNumberResponse>, response: Response<GetStbChannelNumberResponse>) {
                if (response.isSuccessful) {
                    val msgCode: Int? = response.body()?.msgCode
                    // Only msgCode 0 counts as success, and msgDesc then holds the list. Any other
                    // code, a missing code or a missing body leaves the list as it was.
                    if (msgCode != null && msgCode == 0) {
                        if (response.body() != null) {
                            val list = response.body()?.msgDesc
                            if (list != null) {
                                if (mStbChannelNumberAdapter != null) {
                                    // Passes the new list to the adapter, which owns the list the
                                    // RecyclerView displays.
                                    mStbChannelNumberAdapter?.setSTBChannelNumbers(list)
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<GetStbChannelNumberResponse>?, t: Throwable?) {}
        })
    }


    companion object {
        private val TAG = "TabInfoFragment"

        /**
         * Writes the item to the arguments as a JSON string under "EXTRA_TOPIC_OBJECT", which
         * onCreate reads back. This way the item stays in the fragment's arguments Bundle.
         */
        fun newInstance(topicItem: FeedItem): ProgramTabInfoFragment {
            val dialog = ProgramTabInfoFragment()
            val b = Bundle()
            val gson = Gson()
            b.putString("EXTRA_TOPIC_OBJECT", gson.toJson(topicItem, FeedItem::class.java))
            dialog.arguments = b
            return dialog
        }
    }
}
