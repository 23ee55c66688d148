/*
 * Shows a web page in a WebView and tells the hosting activity when the user closes it.
 * newInstance stores the address in the arguments bundle, onCreate reads it back into mUrl, and
 * onActivityCreated loads it once the view exists, wires the close button and sends a screen-view
 * event. onAttach requires the host to implement the listener interface and onDetach clears it, so
 * a close click after detaching does nothing.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton

import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic

class LoginTermFragment : Fragment(), View.OnClickListener {
    internal var mWebView: WebView? = null
    internal var mCloseBtn: ImageButton? = null
    private var mUrl: String? = null
    private var mListener: OnTermFragmentInteractionListener? = null
    private var mTCAnalytic: TCAnalytic? = null

    /**
     * Because this extends the login fragment's listener, a host must implement both sets of
     * callbacks.
     */
    interface OnTermFragmentInteractionListener : LoginMainFragment.OnLoginFragmentInteractionListener {
        fun onTermFragmentClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments mUrl stays null.
        arguments?.let {
            mUrl = it.getString(ARG_URL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_term, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mWebView = view!!.findViewById<View>(R.id.webTerm) as WebView
        mCloseBtn = view!!.findViewById<View>(R.id.closeBtn) as ImageButton

        // JavaScript is enabled before loadUrl so page scripts run on the first load.
        mWebView!!.settings.javaScriptEnabled = true
        mWebView!!.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        mWebView!!.loadUrl(mUrl)

        mCloseBtn!!.setOnClickListener(this)

        // With no activity attached, no screen event is sent.
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }
        mTCAnalytic?.sendScreens(getString(R.string.screen_term_of_use))
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.closeBtn -> {
                    mListener?.onTermFragmentClose()
                }
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Failing here surfaces a host without the interface at attach time instead of on the
        // first close click.
        if (context is OnTermFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnTermFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {
        // Also used as the arguments bundle key for the url
        private val ARG_URL = "https://fir-tc-app.firebaseapp.com/terms.html"

        /**
         * Passing the address through arguments rather than a field lets it survive when the
         * framework recreates the fragment.
         */
        fun newInstance(url: String) =
            LoginTermFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                }
            }
    }
}
