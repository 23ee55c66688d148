/*
 * Shows the second login instruction screen as a fragment and reports a tap on its next button
 * through OnLoginInstruction2FragmentInteractionListener. The hosting activity is checked for the
 * interface and stored in onAttach. After the view exists, onActivityCreated finds the button and
 * makes this fragment its click handler. onClick forwards only clicks on that button, and only
 * while a listener is attached. onDetach releases the host.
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

class LoginInstruction2 : Fragment(), View.OnClickListener {

    interface OnLoginInstruction2FragmentInteractionListener {
        fun OnLoginInstruction2Next()
    }
    companion object {
        fun newInstance() : LoginInstruction2 {
            val fragment : LoginInstruction2 = LoginInstruction2()
            return fragment
        }
    }

    internal  var mNextButton : Button? = null
    /**
     * Assigned only in onAttach. It is reset in onDetach so the fragment does not keep the
     * activity after leaving it.
     */
    private var mListener : OnLoginInstruction2FragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_instruction2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Looking up the button here instead of in onCreateView relies on the lifecycle order:
        // attach, create view, then activity created.
        val parent : View = view!!
        mNextButton = parent.findViewById(R.id.instruction2_next) as Button
        mNextButton!!.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Any other view is ignored, as is a click while no listener is attached.
        if (view != null && view.getId() === (R.id.instruction2_next)){
            if (mListener != null) {
                mListener!!.OnLoginInstruction2Next()
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement the interface gets a RuntimeException that names it.
        if (context is OnLoginInstruction2FragmentInteractionListener) {
            mListener  = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnLoginInstruction2FragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
