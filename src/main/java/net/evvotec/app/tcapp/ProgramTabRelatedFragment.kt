/*
 * Shows the programs related to one topic as a list. The topic arrives as JSON in the fragment
 * arguments and is parsed in onCreate. Each onStart or updateFeedItem call requests the related
 * programs for the topic's channel and program ids. The response callback refills one shared list
 * in place, builds the adapter on the first result or refreshes it later, and toggles the "no
 * data" panel. It then marks the video the host activity is playing. The host must implement
 * TopicPageInterface and be a TopicPageActivity, and clicks on child videos are forwarded to it.
 */
package net.evvotec.app.tcapp

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.Gson

import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramListModel
import net.evvotec.app.tcapp.WebAPIs.datamodel.Video
import net.evvotec.app.tcapp.WebAPIs.request.GetProgramRelateRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetProgramListResponse
import net.evvotec.app.tcapp.adapter.TopicRelateAdapter
import net.evvotec.app.tcapp.model.FeedItem
import net.evvotec.lib.CommonAppInterface
import net.evvotec.widget.DividerItemDecoration

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 * Activities that contain this fragment must implement the
 * [TopicPageInterface] interface
 * to handle interaction events.
 * Use the [ProgramTabRelatedFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ProgramTabRelatedFragment : Fragment(), TopicRelateAdapter.AdapterCallBackListener {

    /**
     * Null until the arguments are parsed or updateFeedItem sets it; getRelateData does nothing
     * while it is null.
     */
    private var mTopicItem: FeedItem? = null
    private var mListener: TopicPageInterface? = null
    private var mProgramRelateAdapter: TopicRelateAdapter? = null
    private var mRelateRecyclerView: RecyclerView? = null
    private var mNoRelateDataView: View? = null
    private var mNoRelateDataTextView: TextView? = null
    /**
     * The adapter is built over this same list instance, so results are cleared and added in place
     * rather than assigned, and the adapter sees them after notifyDataSetChanged.
     */
    private val mProgramRelateModel: ArrayList<ProgramListModel> = arrayListOf()
    private var mProgressBarLoading: ProgressBar?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            val gson = Gson()
            mTopicItem = gson.fromJson(args.getString(EXTRA_TOPIC_OBJECT), FeedItem::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_tab_related, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val view = view
        // The views found here are used later by the request callbacks; view!! throws if
        // onCreateView produced no view.
        mRelateRecyclerView = view!!.findViewById(R.id.relateRecyclerView) as RecyclerView
        mNoRelateDataView= view.findViewById(R.id.msgNoDataRelatePanel) as View
        // Stays hidden until a response reports an empty list or an HTTP error.
        mNoRelateDataView?.visibility = View.GONE
        mNoRelateDataTextView = view.findViewById(R.id.msgNoDataRelateTextView) as TextView
        val customTypeface = MyApplication.FONT_MAIN_REGULAR!!
        mNoRelateDataTextView!!.typeface = customTypeface
        mProgressBarLoading = view.findViewById(R.id.progressbar_relate) as ProgressBar
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        try {
            // A host that is not a TopicPageInterface fails here with a clearer message; a null
            // context casts to a null listener.
            mListener = context as TopicPageInterface?
        } catch (e: ClassCastException) {
            throw ClassCastException("WARNING: MUST use this fragment with TopicPageActivity!!")
        }

    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Runs every time the fragment starts, so coming back to it fetches the list again.
        getRelateData()

    }

    fun updateFeedItem(feedItem: FeedItem) {
        mTopicItem = feedItem
        // Before attachment this only stores the item, and the later onStart loads it.
        if (mListener == null) return
        getRelateData()
    }

    /**
     * True from the moment a request is sent until either callback runs; isLoadingData exposes it
     * to callers.
     */
    private var bLoadingData:Boolean = false
    fun isLoadingData(): Boolean = bLoadingData
    private fun getRelateData() {
        if (mTopicItem == null) return
        bLoadingData = true
        val activity = activity as CommonAppInterface?
        activity?.showWorkingBar()

        mProgramRelateAdapter?.notifyDataSetChanged()
        // The spinner is shown only when there are no rows yet, so a refresh over existing rows
        // keeps them on screen instead.
        if (mProgramRelateModel.isEmpty()) mProgressBarLoading?.visibility = View.VISIBLE

        // Each call starts a new request, and each response clears and refills the list, so with
        // two requests in flight the one that answers last decides the rows.
        val request = GetProgramRelateRequest(mTopicItem!!.id_channel, mTopicItem!!.id_program)
        val call = WebAppServer.createService().getProgramRelate(request)
        call.enqueue(object : Callback<GetProgramListResponse> {
            override fun onResponse(call: Call<GetProgramListResponse>, response: Response<GetProgramListResponse>) {
                bLoadingData = false
                mProgressBarLoading?.visibility = View.GONE

                val activity = this@ProgramTabRelatedFragment.activity as CommonAppInterface?
                activity?.hideWorkingBar()

                if (response.isSuccessful) {
                    val responseBody = response.body()
                    if (responseBody != null) {

                        val newList = responseBody.programListModels

                        // A body without a list leaves the old rows and the panel state untouched.
                        if (newList != null) {
                            mProgramRelateModel.clear()
                            mProgramRelateModel.addAll(newList)
                            initRelatedRecyclerView()

                            if (mProgramRelateModel.isEmpty()) {
                                mNoRelateDataView?.visibility = View.VISIBLE
                            } else {
                                mNoRelateDataView?.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    // An HTTP error shows the panel but keeps any rows already in the list.
                    mNoRelateDataView?.visibility = View.VISIBLE
                }

            }

            override fun onFailure(call: Call<GetProgramListResponse>, t: Throwable) {
                bLoadingData = false

                mProgressBarLoading?.visibility = View.GONE

                val activity = this@ProgramTabRelatedFragment.activity as CommonAppInterface?
                activity?.hideWorkingBar()

                // On a network failure the list and the panel are left as they were; only the
                // adapter is refreshed.
                notifyDataSetChanged()

            }
        })

    }

    private fun initRelatedRecyclerView() {
        // The list is already updated when this returns early, so a later call will still build
        // the adapter from it.
        val activity = activity ?: return
        if (activity.isFinishing) return

        // The first call creates the adapter, layout manager and divider, and later calls only
        // notify, so the divider is added just once. If the recycler view is missing, the adapter
        // is created but not attached.
        if (mProgramRelateAdapter == null) {
            mProgramRelateAdapter = TopicRelateAdapter(mProgramRelateModel, this)
            val recyclerView = mRelateRecyclerView
            if (recyclerView != null) {
                val mLayoutManager = LinearLayoutManager(activity)
                recyclerView.layoutManager = mLayoutManager
                recyclerView.adapter = mProgramRelateAdapter
                val dividerItemDecoration = DividerItemDecoration(activity, R.drawable.recycler_separator)
                recyclerView.addItemDecoration(dividerItemDecoration)
            }
        } else {
            mProgramRelateAdapter?.notifyDataSetChanged()
        }
        showCurrentVdo()
    }

    fun notifyDataSetChanged() {
        mProgramRelateAdapter?.notifyDataSetChanged()

    }

    /**
     * Setting the same adapter again makes the list rebuild its rows; if no adapter exists yet,
     * null is set.
     */
    fun updateRelatedRecyclerView() {
        mRelateRecyclerView?.adapter = mProgramRelateAdapter
    }

    override fun onChildClick(parent: ProgramListModel, video: Video) {
        // User clicks pass true, while the automatic marking in showCurrentVdo passes false.
        mListener?.updateRelateVideo(parent, video, true)
    }

    // Marks the video that is currently playing, scrolls to its program and expands or selects that program.
    private fun showCurrentVdo() {
        // Requires the context to be a TopicPageActivity and every program to have a non-null
        // videos list.
        val activity = context
        if (activity == null || mProgramRelateModel.isEmpty()) return
        val ttpa = activity as TopicPageActivity
        for ((t, value) in mProgramRelateModel.withIndex()) {
            for ((v, item1) in value.videos!!.withIndex()) {
                // Videos are matched by URL. Every match is marked and triggers its own listener
                // call, scroll and delayed task. For example, matches in programs 2 and 5 scroll
                // to 2 and then to 5.
                if (ttpa.currentVideoUrl == item1.videoUrl) {
                    mProgramRelateModel[t].videos?.get(v)?.isSelected = true

                    val video = mProgramRelateModel[t].videos?.get(v)
                    if (video != null) {
                        mListener?.updateRelateVideo(mProgramRelateModel[t], video, false)
                    }

                    val recyclerView = mRelateRecyclerView ?: throw NullPointerException()
                    val adapter = recyclerView.adapter
                    // t is the index of the program in the list, which is also used as its adapter
                    // position.
                    if (t < adapter.itemCount) {
                        mRelateRecyclerView?.scrollToPosition(t)
                        // The 300 ms delay lets the list lay out after scrolling so the row at t
                        // may be bound. If it is not bound by then,
                        // findViewHolderForAdapterPosition returns null and no click happens.
                        mRelateRecyclerView?.postDelayed({
                            // A collapsed program with more than one child is expanded by
                            // simulating a click on its row. After that, every program is
                            // deselected, and only a program with exactly one child is marked as
                            // selected.
                            if (!mProgramRelateModel[t].isExpand&&mProgramRelateModel[t].childList.size >1) {
                                mRelateRecyclerView?.findViewHolderForAdapterPosition(t)?.itemView?.performClick()
                            }
                            for (pgl in mProgramRelateModel) {
                                pgl.isSelected = false
                            }
                            if (mProgramRelateModel[t].childList.size == 1) mProgramRelateModel[t].isSelected = true

                        }, 300)
                    }
                }

            }
        }
    }


    companion object {
        private val TAG = "TabRelatedFragment"
        /**
         * Argument key that newInstance writes and onCreate reads back.
         */
        private val EXTRA_TOPIC_OBJECT = "EXTRA_TOPIC_OBJECT"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param mTopicItem the topic whose related programs are shown.
         * @return A new instance of fragment ProgramTabRelatedFragment.
         */
        fun newInstance(mTopicItem: FeedItem): ProgramTabRelatedFragment {
            val fragment = ProgramTabRelatedFragment()
            val args = Bundle()
            val gson = Gson()
            // The item is stored as a Gson JSON string, and onCreate parses it back into a
            // FeedItem.
            args.putString(EXTRA_TOPIC_OBJECT, gson.toJson(mTopicItem, FeedItem::class.java))
            fragment.arguments = args
            return fragment
        }
    }
}
