/*
 * Shows the first login instruction screen as a fragment and passes a tap on its next button to
 * the hosting activity. The host must implement OnLoginInstruction1FragmentInteractionListener.
 * onAttach stores the host as mListener, onActivityCreated connects the inflated button to this
 * fragment's onClick, and onClick calls the listener. onDetach clears mListener, so a click that
 * arrives after detach does nothing.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import net.evvotec.app.tcapp.R

class LoginInstruction1 : Fragment(), View.OnClickListener {

    interface OnLoginInstruction1FragmentInteractionListener {
        fun OnLoginInstruction1Next()
    }
    companion object {
        fun newInstance() : LoginInstruction1 {
            val fragment : LoginInstruction1 = LoginInstruction1()
            return fragment
        }
    }

    internal  var mNextButton : Button? = null
    /**
     * Holds the host activity from onAttach until onDetach; null means there is nobody to notify.
     */
    private var mListener : OnLoginInstruction1FragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_instruction1, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so view holds the inflated layout. The !! throws if
        // onCreateView returned null.
        val parent : View = view!!
        mNextButton = parent.findViewById(R.id.instruction1_next) as Button
        mNextButton!!.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view != null && view.getId() === (R.id.instruction1_next)){
            if (mListener != null) {
                // This is the only exit from the screen; moving on to the next step is left to the
                // host.
                mListener!!.OnLoginInstruction1Next()
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throwing during attach means a host without the callback fails at once, before any click
        // can be missed.
        if (context is OnLoginInstruction1FragmentInteractionListener) {
            mListener  = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnLoginInstruction1FragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
