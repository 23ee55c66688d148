/*
 * Shows a sign-up form (email, password entered twice, display name), checks the input and passes
 * it to the host activity through a listener. onAttach stores the host as the listener and throws
 * if the host does not implement the interface, and onDetach clears it. onCreateView inflates the
 * layout. onActivityCreated then binds the widgets, sets their fonts, routes both button clicks to
 * this fragment and reports the screen to analytics. onClick reads the bound widgets, so it
 * depends on onActivityCreated having run first.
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
 */
class LoginSignUpFragment : Fragment(), View.OnClickListener {

    /**
     * Label views, null until onActivityCreated binds them; they are only styled, never read.
     */
    internal var mSignUpTextView: TextView? = null
    internal var mEmailTextView: TextView? = null
    internal var mPasswordTextView: TextView? = null
    internal var mReTypeTextView: TextView? = null
    internal var mPassword2TextView: TextView? = null
    internal var mDSPNameTextView: TextView? = null
    internal var mDSPName2TextView: TextView? = null

    /**
     * Input fields read by onClick with !!, which throws if a click arrives before they are bound.
     */
    internal var mEmailEditText: EditText? = null
    internal var mPasswordEditText: EditText? = null
    internal var mPassword2EditText: EditText? = null
    internal var mDSPNameEditText: EditText? = null
    internal var mNextButton: Button? = null
    internal var mCloseBtn: ImageButton? = null

    private var mTCAnalytic: TCAnalytic? = null

    /**
     * The host activity, set in onAttach and cleared in onDetach; onClick checks it for null, so a
     * click while detached does nothing.
     */
    private var mListener: OnSignUpFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_sign_up,container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view!! holds here because onCreateView returned the inflated layout; each cast throws
        // ClassCastException if an id refers to a different widget type.
        mSignUpTextView = view!!.findViewById<View>(R.id.signUpTextView) as TextView
        mEmailTextView = view!!.findViewById<View>(R.id.emailTextView) as TextView
        mPasswordTextView = view!!.findViewById<View>(R.id.passwordTextView) as TextView
        mReTypeTextView = view!!.findViewById<View>(R.id.retypeTextView) as TextView
        mPassword2TextView = view!!.findViewById<View>(R.id.password2TextView) as TextView
        mDSPNameTextView = view!!.findViewById<View>(R.id.dspNameTextView) as TextView
        mDSPName2TextView = view!!.findViewById<View>(R.id.dspName2TextView) as TextView

        mEmailEditText = view!!.findViewById<View>(R.id.emailEditText) as EditText
        mPasswordEditText = view!!.findViewById<View>(R.id.passwordEditText) as EditText
        mPassword2EditText = view!!.findViewById<View>(R.id.password2EditText) as EditText
        mDSPNameEditText = view!!.findViewById<View>(R.id.dspNameEditText) as EditText

        mNextButton = view!!.findViewById<View>(R.id.nextButton) as Button
        mCloseBtn = view!!.findViewById<View>(R.id.closeBtn) as ImageButton

        // The typefaces are static values on MyApplication, assigned directly to each widget.
        mSignUpTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_MEDIUM
        mEmailTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mPasswordTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mReTypeTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPassword2TextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mDSPNameTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mDSPName2TextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD

        mEmailEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPasswordEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPassword2EditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mDSPNameEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mNextButton!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        mCloseBtn!!.setOnClickListener(this)
        mNextButton!!.setOnClickListener(this)

        // The analytics instance is fetched only when the fragment has an activity; otherwise no
        // screen event is sent.
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }
        if (mTCAnalytic != null) {
            mTCAnalytic!!.sendScreens(getString(R.string.screen_signup))
        }
    }

    /**
     * A null view, or any id other than the two buttons, is ignored.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                (R.id.closeBtn) -> {
                    if (mListener != null)
                        mListener!!.onSignUpFragmentClose()
                }
                (R.id.nextButton) -> {
                    val emailString: String
                    val passwordString: String
                    val password2String: String
                    val dspNameString: String
                    // The checks run in order: empty email, empty password, mismatched passwords,
                    // empty display name. The first failure shows a long toast and returns.
                    // Example: password "x" with retype "y" gives the mismatch toast, and the
                    // listener is not called.
                    if (mEmailEditText!!.text.length == 0) {
                        Toast.makeText(activity, "กรุณากรอก E-MAIL ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }
                    if (mPasswordEditText!!.text.length == 0) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }
                    // Only length is checked, so whitespace counts as input. The comparison is
                    // exact, with no trimming; because the password must be non-empty, an empty
                    // retype always fails here.
                    passwordString = mPasswordEditText!!.text.toString()
                    password2String = mPassword2EditText!!.text.toString()
                    if (passwordString != password2String) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ให้เหมือนกันทั้ง 2 ช่องค่ะ !", Toast.LENGTH_LONG).show()
                        return
                    }
                    if (mDSPNameEditText!!.text.length == 0) {
                        Toast.makeText(activity, "กรุณากรอก DISPLAY NAME ค่ะ !", Toast.LENGTH_LONG).show()
                        return
                    }
                    // The retyped password is not forwarded, since it equals passwordString once
                    // the check above has passed.
                    if (mListener != null) {
                        emailString = mEmailEditText!!.text.toString()
                        dspNameString = mDSPNameEditText!!.text.toString()
                        mListener!!.onSignUpFragmentNext(emailString, passwordString, dspNameString)
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A null context falls to the else branch, where context!! throws NullPointerException
        // instead of this RuntimeException.
        if (context is LoginSignUpFragment.OnSignUpFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnSignUpFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    /**
     * Host callbacks: Next receives the validated email, password and display name, and Close is
     * called from the close button.
     */
    interface OnSignUpFragmentInteractionListener {
        fun onSignUpFragmentNext(email:String, password:String, dsp_name:String)
        fun onSignUpFragmentClose()
    }


    companion object {
        /**
         * Builds the fragment without an arguments bundle, since it needs no parameters.
         */
        fun newInstance(): LoginSignUpFragment {
            return LoginSignUpFragment()
        }
    }
}
