/*
 * Shows the third login instruction screen as a fragment and tells the host activity when its next
 * button is tapped. The lifecycle drives the flow: onAttach requires and stores an
 * OnLoginInstruction3FragmentInteractionListener, onCreateView inflates the layout, and
 * onActivityCreated attaches this fragment to the button. Clicks then reach onClick, which calls
 * OnLoginInstruction3Next. onDetach drops the listener.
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

class LoginInstruction3 : Fragment(), View.OnClickListener {

    interface OnLoginInstruction3FragmentInteractionListener {
        fun OnLoginInstruction3Next()
    }
    companion object {
        fun newInstance(): LoginInstruction3 {
            val fragment: LoginInstruction3 = LoginInstruction3()
            return fragment
        }
    }

    internal var mNextButton: Button? = null
    /**
     * Non-null only between onAttach and onDetach, so onClick checks it before each call.
     */
    private var mListener: OnLoginInstruction3FragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_instruction3, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view is set only after onCreateView returns a layout, so this cannot run earlier in the
        // lifecycle.
        val parent: View = view!!
        mNextButton = parent.findViewById(R.id.instruction3_next) as Button
        mNextButton!!.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Only the next button is handled. A click with no attached listener is dropped.
        if (view != null && view.getId() === (R.id.instruction3_next)) {
            if (mListener != null) {
                mListener!!.OnLoginInstruction3Next()
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnLoginInstruction3FragmentInteractionListener) {
            mListener = context
        } else {
            // Attaching to a context without the callback fails immediately.
            throw RuntimeException(context!!.toString() + " must implement OnLoginInstruction3FragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }
}
