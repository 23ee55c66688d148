/*
 * Lets the user pick dishes from a three-column grid and reports the chosen dish ids and names to
 * the host activity. newInstance hands in the dishes before the fragment is attached.
 * onActivityCreated looks up the views, sets the heading and close button from isLoginMode, then
 * calls loadDish. loadDish seeds the id and name lists from dishes already marked is_checked == 1
 * and installs a DishListAdapter whose callback replaces those lists. The next button's label and
 * colour track whether anything is selected. Pressing it sends the current lists to the host,
 * which must implement OnLoginDishFragmentInteractionListener.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import java.util.ArrayList

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic
import net.evvotec.app.tcapp.WebAPIs.datamodel.Dish

class LoginDishFragment : Fragment() , View.OnClickListener {

    private val TAG = "LoginDishFragment"
    /**
     * Must be set before onActivityCreated runs. True shows "CHOOSE DISH" with the close button
     * hidden; false shows "EDIT DISH" with it visible.
     */
    var isLoginMode = true

    var dishs = ArrayList<Dish>();
    /**
     * DishIDList and DishNameList are parallel: the id and name at the same index belong to the
     * same dish.
     */
    var DishIDList = ArrayList<Int>()
    var DishNameList = ArrayList<String>()
    private var dishAdapter: DishListAdapter? = null


    private var mListener: OnLoginDishFragmentInteractionListener? = null

    private var mTCAnalytic: TCAnalytic? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_login_dish, container, false)
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The views are bound here rather than in onCreateView. loadDish below dereferences
        // mNextButton and mDishRecyclerView, so these lookups must come first.
        mCloseBtn = view!!.findViewById<View>(R.id.closeBtn) as ImageButton
        mDishTextView = view!!.findViewById<View>(R.id.dishTextView) as TextView
        mTitle1TextView = view!!.findViewById<View>(R.id.title1TextView) as TextView
        mTitle2TextView = view!!.findViewById<View>(R.id.title2TextView) as TextView
        mDishRecyclerView = view!!.findViewById<View>(R.id.recycler2View) as RecyclerView
        mNextButton = view!!.findViewById<View>(R.id.nextButton) as Button
        if (isLoginMode) {
            mDishTextView!!.text = "CHOOSE DISH"
            mCloseBtn!!.visibility = View.GONE
        } else {
            mDishTextView!!.text = "EDIT DISH"
            mCloseBtn!!.visibility = View.VISIBLE
        }

        mDishTextView!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_MEDIUM, Typeface.NORMAL)
        mTitle1TextView!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_MEDIUM, Typeface.ITALIC)
        mTitle2TextView!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD, Typeface.NORMAL)
        mNextButton!!.setTypeface(MyApplication.FONT_SUKHUMVITSET_TEXT, Typeface.NORMAL)

        mDishRecyclerView!!.layoutManager = GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)

        loadDish()

        mCloseBtn!!.setOnClickListener(this)
        mNextButton!!.setOnClickListener(this)

        // Analytics is set up only when an activity is available; otherwise mTCAnalytic stays null
        // and the screen event is skipped.
        mTCAnalytic = activity?.let {TCAnalytic.getInstant(it)}

        mTCAnalytic?.sendScreens(getString(R.string.screen_dish))
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.closeBtn -> {
                    if (mListener != null) {
                        mListener!!.onDishFragmentClose()
                    }
                }
                R.id.nextButton -> {
                    if (mListener != null) {
                        // Sends whatever lists are current, possibly empty, which the next button
                        // signals with its alternate label.
                        mListener!!.onDishFragmentNext(DishIDList,DishNameList)
                    }

                }
            }
        }
    }

    fun loadDish() {

        // The lists are cleared first so that calling loadDish again does not duplicate entries.
        DishIDList.clear()
        DishNameList.clear()
        for (item in dishs) {
            // A checked dish must have a non-null dish_id and dish_name, or the !! throws.
            // Example: three dishes with is_checked 1, 0 and null give lists of size 1.
            if (item.is_checked != null && item.is_checked == 1) {
                DishIDList.add(item.dish_id!!)
                DishNameList.add(item.dish_name!!)

            }
        }

        // No selection shows the alternate label on black. One or more selections show "NEXT >>"
        // on the green button colour.
        if (DishIDList.size == 0) {
            mNextButton!!.text = "ไม่ทราบ >>"
            mNextButton!!.setBackgroundColor(Color.BLACK)
        } else {
            mNextButton!!.text = "NEXT >>"
            // The green colour needs a Context. Without one, the text changes but the background
            // keeps its previous colour.
            if (context != null) {
                mNextButton!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_button_green_bg));
            }

        }

        // The adapter is built only while a Context exists; otherwise the grid is left without an
        // adapter.
        context?.let {

            dishAdapter = DishListAdapter(it, dishs, object : DishListAdapter.OnClickCallback {
                override fun onItemClick(dish_id_list: ArrayList<Int>, dish_name_list: ArrayList<String>, position: Int) {
                    // The fragment adopts the list objects the adapter passes, so what
                    // onDishFragmentNext sends is the adapter's latest selection.
                    DishIDList = dish_id_list
                    DishNameList = dish_name_list

                    if (DishIDList.size == 0) {
                        mNextButton!!.text = "ไม่ทราบ >>"
                        mNextButton!!.setBackgroundColor(Color.BLACK)
                    } else {
                        mNextButton!!.text = "NEXT >>"
                        mNextButton!!.setBackgroundColor(ContextCompat.getColor(it, R.color.color_button_green_bg));

                    }
                }
            })


            mDishRecyclerView!!.adapter = dishAdapter

        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must implement the listener interface. Any other host gets a RuntimeException;
        // a null context throws at the !! instead.
        if (context is OnLoginDishFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnLoginDishFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Once this is cleared, onClick's null checks stop clicks from reaching a detached
        // activity.
        mListener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnLoginDishFragmentInteractionListener {
        fun onDishFragmentNext(dishs:ArrayList<Int>, dishNames: ArrayList<String>)
        fun onDishFragmentClose()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param dishs Dishes to show.
         * @return A new instance of fragment LoginDishFragment.
         */
        fun newInstance(dishs: ArrayList<Dish>): LoginDishFragment {
            val fragment = LoginDishFragment()
            // The list is assigned by reference, so loadDish reads is_checked from the caller's
            // own Dish objects.
            fragment.dishs = dishs
            return fragment
        }

    }

    /**
     * These stay null until onActivityCreated binds them.
     */
    internal var mDishRecyclerView: RecyclerView? = null
    internal var mCloseBtn: ImageButton? = null
    internal var mNextButton: Button? = null

    internal var mDishTextView: TextView? = null
    internal var mTitle1TextView: TextView? = null
    internal var mTitle2TextView: TextView? = null


}
