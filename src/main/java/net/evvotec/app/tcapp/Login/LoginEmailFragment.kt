/*
 * Collects an email and password for sign-in and hands them to the hosting activity through
 * LoginMainFragment.OnLoginFragmentInteractionListener. onCreateView inflates the layout, and
 * onActivityCreated then looks up the fields and buttons, applies fonts, routes their clicks to
 * onClick and reports the screen to TCAnalytic. onClick checks that both fields are filled before
 * forwarding the credentials, and also handles forget-password and close. The listener is held
 * from onAttach until onDetach, so listener-based clicks made outside that window are dropped.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.TCAnalytic

/**
 * A simple [Fragment] subclass.
 * Activities that create an instance of this fragment must implement
 * the [LoginMainFragment.OnLoginFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [LoginEmailFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginEmailFragment : Fragment(), View.OnClickListener,GoogleApiClient.OnConnectionFailedListener {

    /**
     * These view references stay null until onActivityCreated fills them, which is why later code
     * reaches them through safe calls.
     */
    internal var mEmailEditText: EditText? = null
    internal var mPasswordEditText: EditText? = null
    internal var mForgetPassBtn: Button? = null
    internal var mLoginBtn: Button? = null
    internal var mCloseBtn: ImageButton? = null
    private var mTCAnalytic: TCAnalytic? = null

    /**
     * Set by newInstance, then replaced in onAttach by the host context, and cleared in onDetach.
     */
    private var mListener:LoginMainFragment.OnLoginFragmentInteractionListener? = null

    /**
     * Called by GoogleApiClient when a connection fails; the only handling is a long toast.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Toast.makeText(activity, "Google Play Services error.", Toast.LENGTH_LONG).show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.fragment_login_email, container, false)
        return view
    }

    /**
     * Runs after onCreateView, so the inflated view exists and the lookups below can succeed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Typeface setting
        if (view != null) {
            // Each cast assumes the layout gives that id the matching widget type; a different
            // type throws ClassCastException.
            mEmailEditText = view!!.findViewById(R.id.emailEditText) as EditText
            mPasswordEditText = view!!.findViewById(R.id.passwordEditText) as EditText
            mForgetPassBtn = view!!.findViewById(R.id.forgetPasswordButton) as Button
            mLoginBtn = view!!.findViewById(R.id.loginButton) as Button
            mCloseBtn = view!!.findViewById(R.id.closeBtn) as ImageButton
        }
        // If the view was null and the lookups were skipped, these safe calls leave every field
        // unstyled and unwired instead of throwing.
        mEmailEditText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPasswordEditText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mForgetPassBtn?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mLoginBtn?.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD

        //Button click
        mForgetPassBtn?.setOnClickListener(this)
        mCloseBtn?.setOnClickListener(this)
        mLoginBtn?.setOnClickListener(this)

        // Analytic
        mTCAnalytic=activity?.let { TCAnalytic.getInstant(it) };
        // The analytics helper is only obtained while the fragment has an activity, and the screen
        // name comes from a string resource.
        mTCAnalytic?.let {
            it.sendScreens(getString(R.string.screen_signin_email));
        }

    }

    /**
     * Dispatches on the clicked view's id; ids not listed below are ignored.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.forgetPasswordButton -> {
                    if (mListener != null) {
                        mListener!!.onLoginFragmentForgetPassword()
                    }
                }
                R.id.loginButton -> {
                    // TextUtils.isEmpty is true for null as well as zero-length text, so an
                    // unbound field also counts as empty and the return stops the login.
                    if (TextUtils.isEmpty(mEmailEditText?.text)) {
                        Toast.makeText(activity, "กรุณากรอก E-MAIL ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }
                    if (TextUtils.isEmpty(mPasswordEditText?.text)) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }
                    // The non-null assertions cannot fail here, because a null field would already
                    // have returned at the isEmpty checks above.
                    mListener?.onLoginFragmentLoginWithEmail(mEmailEditText!!.text.toString(), mPasswordEditText!!.text.toString())
                }
                // Requires the host activity to be a LoginActivity; any other host makes this cast
                // throw.
                R.id.closeBtn -> (activity as LoginActivity).backToLoginMain()
            }
        }
    }

    /**
     * The host must implement the listener or attachment fails with RuntimeException; a null
     * context makes the assertion throw NullPointerException instead.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is LoginMainFragment.OnLoginFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnLoginFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null

    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param listener receiver of the login interaction events
         * @return A new instance of fragment LoginEmailFragment.
         */
        fun newInstance(listener: LoginMainFragment.OnLoginFragmentInteractionListener): LoginEmailFragment {
            // The listener set here is replaced in onAttach by the host context once the fragment
            // is attached.
            val fragment = LoginEmailFragment()
            fragment.mListener = listener
            return fragment
        }
    }
}
