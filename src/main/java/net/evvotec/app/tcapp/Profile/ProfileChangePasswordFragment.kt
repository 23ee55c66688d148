/*
 * Lets the user change their password. The fragment inflates its layout, then looks up its widgets
 * once the host activity exists, applies the app's fonts and sends clicks on the close and save
 * buttons through onClick. The host activity must implement
 * OnChangePasswordFragmentInteractionListener; onAttach checks this and onDetach clears the
 * reference, so every result leaves the fragment as a call on that listener. Saving reaches the
 * listener only after three checks pass in order: the current password is non-empty, the new
 * password is non-empty, and the new password equals the retyped one.
 */
package net.evvotec.app.tcapp.Profile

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

/**
 * A simple [Fragment] subclass.
 *
 *
 * Use the [ProfileChangePasswordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProfileChangePasswordFragment : Fragment(), View.OnClickListener {

    /**
     * These stay null until onActivityCreated fills them. Click listeners are set only after the
     * lookups, so the !! uses in onClick run once these are non-null.
     */
    internal var mCloseBtn: ImageButton? = null
    internal var mChangePasswordTextView: TextView? = null
    internal var mCurrentTextView: TextView? = null
    internal var mPasswordTextView: TextView? = null
    internal var mNewTextView: TextView? = null
    internal var mNewPasswordTextView: TextView? = null
    internal var mReTypeTextView: TextView? = null
    internal var mPassword2TextView: TextView? = null
    internal var mCurrentPasswordEditText: EditText? = null
    internal var mNewPasswordEditText: EditText? = null
    internal var mPassword2EditText: EditText? = null
    internal var mSaveButton: Button? = null

    /**
     * Host activity captured in onAttach and set back to null in onDetach, which is why onClick
     * checks it before each call.
     */
    private var mListener: OnChangePasswordFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_change_password, container, false)
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so view!! is non-null here. Each
     * cast assumes the layout's ids belong to widgets of the named types.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // find UI
        mCloseBtn = view!!.findViewById(R.id.closeBtn) as ImageButton
        mChangePasswordTextView = view!!.findViewById(R.id.changePasswordTextView) as TextView
        mCurrentTextView = view!!.findViewById(R.id.currentTextView) as TextView
        mPasswordTextView = view!!.findViewById(R.id.passwordTextView) as TextView
        mNewTextView = view!!.findViewById(R.id.newTextView) as TextView
        mNewPasswordTextView = view!!.findViewById(R.id.newpasswordTextView) as TextView
        mReTypeTextView = view!!.findViewById(R.id.retypeTextView) as TextView
        mPassword2TextView = view!!.findViewById(R.id.password2TextView) as TextView
        mCurrentPasswordEditText = view!!.findViewById(R.id.currentpasswordEditText) as EditText
        mNewPasswordEditText = view!!.findViewById(R.id.newpasswordEditText) as EditText
        mPassword2EditText = view!!.findViewById(R.id.password2EditText) as EditText
        mSaveButton = view!!.findViewById(R.id.saveButton) as Button

        // set view
        mChangePasswordTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_MEDIUM
        mCurrentTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPasswordTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mNewTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mNewPasswordTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mReTypeTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPassword2TextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mCurrentPasswordEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mNewPasswordEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPassword2EditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mSaveButton!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        // set actions
        mCloseBtn!!.setOnClickListener(this)
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        mSaveButton!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.closeBtn -> {
                    if (mListener != null) {
                        mListener!!.onChangePasswordFragmentClose()
                    }
                }
                R.id.saveButton -> {
                    // The first failing check shows a long toast and returns, so a tap shows at
                    // most one message. For example, if both the current and new fields are empty,
                    // only the current one is reported.
                    if (mCurrentPasswordEditText!!.text.length == 0) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ปัจจุบันค่ะ!", Toast.LENGTH_LONG).show();
                        return
                    }
                    if (mNewPasswordEditText!!.text.length == 0) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ใหม่ค่ะ!", Toast.LENGTH_LONG).show();
                        return
                    }
                    // Compares the full strings, so "abc" and "abc " differ. Only an exact match
                    // between the new and retyped text passes.
                    if (!mNewPasswordEditText!!.text.toString().equals(mPassword2EditText!!.text.toString())) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ให้เหมือนกันทั้ง 2 ช่องค่ะ !", Toast.LENGTH_LONG).show();
                        return
                    }

                    // Hands over the current and new passwords as plain strings. If no listener is
                    // attached, the save is dropped without a message.
                    if (mListener != null) {
                        mListener!!.onChangePasswordFragmentSave(mCurrentPasswordEditText!!.text.toString(), mNewPasswordEditText!!.text.toString())
                    }
                }
            }
        }
    }

    /**
     * Fails at once with a RuntimeException when the host does not implement the listener. A null
     * context reaches context!! and throws a NullPointerException instead.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnChangePasswordFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnChangePasswordFragmentInteractionListener")
        }
    }

    /**
     * Clearing the reference stops the fragment from holding on to the detached activity.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    /**
     * Contract the host activity fulfils. Neither call returns a result to the fragment, so any
     * follow-up such as closing the screen is left to the host.
     */
    interface OnChangePasswordFragmentInteractionListener {
        fun onChangePasswordFragmentClose()
        fun onChangePasswordFragmentSave(currentPassord: String, newPassword: String)
    }

    companion object {

        /**
         * Takes no arguments and sets no Bundle, so it behaves the same as calling the
         * constructor.
         */
        fun newInstance(): ProfileChangePasswordFragment {
            val fragment = ProfileChangePasswordFragment()

            return fragment
        }
    }
}
