/*
 * Shows a two-column grid of program types that a member can pick, and fetches the list from the
 * server each time the fragment resumes. onCreateView wires the views and sets their texts from
 * isLoginMode. In edit mode it also captures the Firebase UID, so the fetch returns that member's
 * saved choices. loadProgramTypes replaces ProgramTypes and builds a new adapter on success. The
 * adapter callback and the All toggle both rewrite the list, and updateAllButtonState keeps the
 * toggle in step with it. The host activity must implement the listener interface, which receives
 * close and next events along with the current list.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInterestedRequest
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberInterestedResponse
import net.evvotec.lib.CommonAppInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginInterestedFragment : Fragment() , View.OnClickListener {

    private val TAG: String = "LoginInterestedFragment"

    /**
     * Each item's selected string holds its state, "1" or "0". The fragment and the adapter share
     * this list, and the adapter callback can reassign it.
     */
    var ProgramTypes = ArrayList<ProgramType>()
    internal var adapter: InterestedListAdapter? = null

    internal var mCloseBtn: ImageButton? = null
    internal var mInterestedTextView: TextView? = null
    internal var mAllButton: ToggleButton? = null
    internal var mRecyclerView: RecyclerView? = null
    internal var mNextButton: Button? = null
    /**
     * Read only in onCreateView, so it must be set before the view is created. With the default
     * true, fUID stays empty and the fetch is treated as a new member's.
     */
    var isLoginMode: Boolean = true
    private var mListener: OnInterestedFragmentInteractionListener? = null
    /**
     * Empty in login mode. loadProgramTypes uses this emptiness to decide whether to reset every
     * selection to "0".
     */
    private var fUID = ""


    private var mTCAnalytic: TCAnalytic? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val viewInflate = inflater.inflate(R.layout.fragment_login_interested, container, false)

        mCloseBtn = viewInflate.findViewById(R.id.closeBtn) as ImageButton
        mInterestedTextView = viewInflate.findViewById(R.id.interestedTextView) as TextView
        mAllButton = viewInflate.findViewById(R.id.allButton) as ToggleButton
        mNextButton = viewInflate.findViewById(R.id.nextButton) as Button
        mRecyclerView = viewInflate.findViewById(R.id.recyclerView) as RecyclerView

        // Login mode hides the close button and labels the action NEXT. Edit mode shows close,
        // labels it SAVE and takes the UID.
        if( isLoginMode)
        {
            mInterestedTextView!!.text = "CHOOSE YOUR INTERESTED"
            mCloseBtn!!.visibility = View.GONE
            mNextButton!!.text = "NEXT >>"
        }
        else {
            mInterestedTextView!!.text = "EDIT YOUR INTERESTED"
            mCloseBtn!!.visibility = View.VISIBLE
            mNextButton!!.text = "SAVE"
            fUID = Globals.getFirebaseUID()
        }
        mInterestedTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_MEDIUM
        mAllButton!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mNextButton!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        mRecyclerView!!.layoutManager = GridLayoutManager(activity, 2)
        // Stops the grid from taking part in nested scrolling with its parent.
        mRecyclerView!!.isNestedScrollingEnabled = false

        mCloseBtn!!.setOnClickListener(this)
        mAllButton!!.setOnClickListener(this)
        mNextButton!!.setOnClickListener(this)

        //Init Analytics
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }
        // When the fragment has no activity, mTCAnalytic stays null and no screen event is sent.
        mTCAnalytic?.sendScreens(getString(R.string.screen_interest))


        return viewInflate
    }




    override fun onResume() {
        super.onResume()

        // Runs on every resume, including a return from another screen, so the list is fetched
        // again each time.
        loadProgramTypes(fUID)
    }



    override fun onClick(view: View?) {
        if( view == null)
            return

        when(view.id) {
            R.id.closeBtn-> {
                if (mListener != null)
                    mListener!!.onInterestedFragmentClose()
            }
            R.id.allButton->{
                // Before the first successful load the list is empty and the adapter is null, so
                // only the toggle's own checked state changes. Once loaded, checking All sets
                // every item to "1" and unchecking sets every item to "0".
                if( ProgramTypes.size > 0 && adapter != null) {
                    ProgramTypes.forEach {
                        it.selected = if( mAllButton!!.isChecked) "1" else "0"
                    }
                    // The adapter gets the same list and a full refresh, so every cell redraws
                    // with the new selection.
                    adapter!!.setData(ProgramTypes)
                    adapter!!.notifyDataSetChanged()
                }
            }
            R.id.nextButton->
                if( mListener != null) {
                    // Passes the fragment's current list, which may be the same object the adapter
                    // is editing.
                    mListener!!.onInterestedFragmentNext(ProgramTypes)
            }

        }
    }



    fun loadProgramTypes(fUID:String) {

        // The list is replaced only when a response arrives, so a repeated load from onResume does
        // not append a second copy; the grid and the list keep the old items until then.

        val request = GetMemberInterestedRequest(fUID)

        val service = WebAppServer.createService()
        val call = service.GetMemberInterested( request )

        // The working bar is shown only when the host implements CommonAppInterface; otherwise the
        // load runs with no indicator.
        if( activity is CommonAppInterface )
            (activity as CommonAppInterface).showWorkingBar()

        call.enqueue( object : Callback<GetMemberInterestedResponse> {
            override fun onResponse(call: Call<GetMemberInterestedResponse>?, response: Response<GetMemberInterestedResponse>?) {

                if( activity is CommonAppInterface )
                    (activity as CommonAppInterface).hideWorkingBar()


                // One check covers a detached fragment, a finishing activity, an HTTP error and a
                // non-zero message code, so every failure path shows the same toast while attached
                // and keeps the list as it was.
                if( activity == null || response == null || activity!!.isFinishing || response.isSuccessful == false || response.body()?.msgCode != 0) {
                    activity?.let { Toast.makeText(it, "Failed !", Toast.LENGTH_LONG).show() }
                    return
                }

                response.body()?.let {
                    // A new member starts with nothing selected; an existing member keeps the saved selection
                    if( fUID.isEmpty()) {
                        // Example: the server returns three items marked "1" for a new member. All
                        // three become "0", and the toggle ends unchecked.
                        ProgramTypes = ArrayList()
                        it.msgDesc!!.forEach {
                            it.selected = "0"
                            ProgramTypes.add(it)
                        }
                    }
                    else {
                        // An existing member's list is used as returned. A null msgDesc here
                        // throws instead of showing the toast.
                        ProgramTypes = it.msgDesc!!
                    }

                    adapter = InterestedListAdapter(activity!!, ProgramTypes, object: InterestedListAdapter.OnClickCallback {
                        override fun onItemClick(data_array: ArrayList<ProgramType>) {
                            // The adapter hands back its array, which replaces ProgramTypes, so a
                            // later Next or All uses the adapter's selections.
                            ProgramTypes = data_array

                            updateAllButtonState()
                        }
                    })
                    mRecyclerView!!.adapter = adapter
                }
                // Also runs when the body is null, leaving the toggle to reflect the previous
                // list.
                updateAllButtonState()


            }

            override fun onFailure(call: Call<GetMemberInterestedResponse>?, t: Throwable?) {
                if( activity is CommonAppInterface )
                    (activity as CommonAppInterface).hideWorkingBar()

                activity?.let { Toast.makeText(it, "Failed !", Toast.LENGTH_LONG).show() }
            }


        })
    }



    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnInterestedFragmentInteractionListener) {
            mListener = context
        } else {
            // Attaching to a host that lacks the listener fails at once. A null context fails with
            // a null-pointer error instead.
            throw RuntimeException(context!!.toString() + " must implement OnInterestedFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that close or next clicks after detach are ignored.
        mListener = null
    }


    /**
     * Only an exact "0" counts as unselected. ["1","1","0"] gives false, ["1","1"] gives true, and
     * an empty list also gives true.
     */
    fun updateAllButtonState() {
        var allSelected = true
        ProgramTypes.forEach {
            if( it.selected == "0")
                allSelected = false
        }
        mAllButton?.isChecked = allSelected
    }



    interface OnInterestedFragmentInteractionListener {
        fun onInterestedFragmentClose()
        fun onInterestedFragmentNext(dataArray: ArrayList<ProgramType>)
    }



    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment LoginInterestedFragment.
         */
        fun newInstance(): LoginInterestedFragment {
            // Returns the fragment with isLoginMode at true. The caller must set it to false
            // before the view is created to get edit mode.
            val fragment = LoginInterestedFragment()
            return fragment
        }
    }
}
