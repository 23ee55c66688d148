/*
 * Lets the user request a password reset by email and reports the close or send action to the host
 * through the nested OnForgotPasswordFragmentInteractionListener. onCreateView inflates the
 * layout, and onActivityCreated then binds six views, sets their fonts, routes close and send
 * clicks to onClick and reports the screen to TCAnalytic. onClick rejects an empty email and
 * otherwise forwards the raw text. All view lookups use non-null assertions, so the layout must
 * provide every id, and the listener exists only between onAttach and onDetach.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic

/**
 * A simple [Fragment] subclass.
 * Activities that create an instance of this fragment must implement
 * the [LoginForgetPasswordFragment.OnForgotPasswordFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [LoginForgetPasswordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginForgetPasswordFragment : Fragment(), View.OnClickListener {

    // Views
    internal var mForgotTextView: TextView? = null
    /**
     * These references are filled in onActivityCreated and are null before it runs.
     */
    internal var mForgotTitle: TextView? = null
    internal var mEmailTextView: TextView? = null
    internal var mEmailEditText: EditText? = null
    internal var mSendButton: Button? = null
    internal var mCloseBtn: ImageButton? = null

    // Analytics
    private var mTCAnalytic: TCAnalytic? = null

    /**
     * Comes only from the host context in onAttach and is cleared in onDetach.
     */
    private var mListener: OnForgotPasswordFragmentInteractionListener? = null

    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_login_forget_password, container, false)
        return view
    }

    /**
     * view!! relies on onCreateView having returned a view, and each lookup and font call below
     * asserts non-null, so a missing id in the layout throws here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mForgotTextView = view!!.findViewById(R.id.forgotPasswordTextView) as TextView
        mForgotTitle = view!!.findViewById(R.id.forgotPasswordTitle) as TextView
        mEmailTextView = view!!.findViewById(R.id.emailTextView) as TextView
        mEmailEditText = view!!.findViewById(R.id.emailEditText) as EditText
        mSendButton = view!!.findViewById(R.id.sendButton) as Button
        mCloseBtn = view!!.findViewById(R.id.closeBtn) as ImageButton

        // The title text view gets the medium weight, and the other widgets get the regular text
        // font.
        mForgotTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_MEDIUM
        mForgotTitle!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mEmailTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mEmailEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mSendButton!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        // Close button
        mCloseBtn!!.setOnClickListener(this)
        // Send button
        mSendButton!!.setOnClickListener(this)

        // Analytic
        mTCAnalytic=activity?.let { TCAnalytic.getInstant(it) }
        // Analytics is reported only while the fragment has an activity.
        mTCAnalytic?.let {
            it.sendScreens(getString(R.string.screen_forgetpassword))
        }
    }

    /**
     * Only the close and send buttons are handled, and clicks on other ids do nothing.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.closeBtn -> {
                    if (mListener != null) {
                        mListener!!.onLoginForgetPasswordClose()
                    }
                }
                R.id.sendButton -> {
                    // Only zero length is rejected, so an email of just spaces such as "  " is
                    // passed on to the listener unchanged.
                    if (mEmailEditText!!.text.length == 0) {
                        Toast.makeText(activity, "กรุณากรอก E-MAIL ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }

                    // When detached, the listener is null and the send is silently dropped.
                    if (mListener != null) {
                        mListener!!.onLoginForgetPasswordSend(mEmailEditText!!.text.toString())
                    }
                }
            }
        }
    }

    /**
     * Fails attachment with RuntimeException unless the host implements the nested listener, and a
     * null context throws NullPointerException first.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnForgotPasswordFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnForgotPasswordFragmentInteractionListener")
        }
    }

    /**
     * Releasing the listener stops clicks after detach from reaching the old host.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    /**
     * The host implements this to close the screen or to receive the typed email for a reset
     * request.
     */
    interface OnForgotPasswordFragmentInteractionListener {
        fun onLoginForgetPasswordClose()
        fun onLoginForgetPasswordSend(email: String)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment LoginForgetPasswordFragment.
         */
        fun newInstance(): LoginForgetPasswordFragment {
            // Takes no arguments, because the listener is supplied only by onAttach.
            return LoginForgetPasswordFragment()
        }
    }
}
