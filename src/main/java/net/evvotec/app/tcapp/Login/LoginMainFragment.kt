/*
 * Presents a login screen that offers Facebook, Twitter, Google and email sign-in, plus sign-up,
 * skip and terms actions, and reports each outcome to the host context through
 * OnLoginFragmentInteractionListener. Setup is split across the lifecycle: onCreate prepares the
 * Facebook SDK, its callback manager and the shared Google client in Globals; onCreateView wires
 * the two SDK buttons; onActivityCreated finds the other views, sets their fonts and routes their
 * clicks to onClick. Sign-in results arrive through SDK callbacks or onActivityResult. Each is
 * first handed to the listener, then one of the getXxxUserInfo methods builds a JSONObject tagged
 * with "provider" and stores it in ActDataModel.instance.profile. The Facebook and Twitter
 * profiles are fetched asynchronously, so they land after the listener call; the Google profile is
 * stored at once.
 */
package net.evvotec.app.tcapp.Login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterLoginButton
import com.twitter.sdk.android.core.models.User

import net.evvotec.app.tcapp.ActDataModel
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.MyApplication
import net.evvotec.app.tcapp.R

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

/**
 * Implements OnConnectionFailedListener because onCreate passes this instance to enableAutoManage,
 * and implements OnClickListener so that onActivityCreated can send every tappable view to
 * onClick.
 */
class LoginMainFragment : Fragment(), View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private val TAG = "LoginMainFragment"
    /**
     * Request code used when starting the Google sign-in intent in onClick; onActivityResult
     * matches it to tell Google's result apart from the results it also forwards to Facebook and
     * Twitter.
     */
    private val RC_SIGN_IN = 9001


    internal var mLoginWith: TextView? = null

    private var signInWithFacebookTextView: TextView? = null
    private var signInWithTwitterTextView: TextView? = null
    private var signInWithGoogleTextView: TextView? = null


    internal var mFacebookBtn: LoginButton? = null
    internal var mTwitterBtn: TwitterLoginButton? = null
    internal var mGoogleBtn:View? = null
    internal var mSkipButton: Button? = null
    internal var mTermText: TextView? = null
    internal var mVersionText: TextView? = null

    private var mRegisterInstruction: TextView? = null

    private var emailSignInGroup: RelativeLayout? = null
    private var signInWithEmailTextView: TextView? = null

    /**
     * Created in onCreate, registered on the Facebook button in onCreateView and fed every result
     * in onActivityResult, so it must exist before onCreateView runs.
     */
    private var mCallbackManager: CallbackManager? = null


    /**
     * Set in onAttach and cleared in onDetach; every call goes through ?. so callbacks that arrive
     * after detach are dropped without effect.
     */
    private var mListener: OnLoginFragmentInteractionListener? = null


    /**
     * Issues a Graph "me" request with the fresh access token and stores the returned JSON with a
     * "provider" key added; when the callback gets a null object, the stored profile is left
     * unchanged.
     */
    fun getFacebookUserInfo(login_result:LoginResult) {
        val request = GraphRequest.newMeRequest(
                login_result.accessToken
        ) { jsonObject, _ ->
            if (jsonObject != null) {
                jsonObject.put("provider", "facebook.com")
                ActDataModel.instance.profile = jsonObject
            }
        }
        val parameters = Bundle()
        // This comma-separated list selects which user fields the response carries; to store
        // another field, append its name here.
        parameters.putString("fields", "id,address,birthday,email,first_name,gender,last_name,link,locale,middle_name,name,relationship_status,religion,third_party_id,short_name,timezone,website")
        request.parameters = parameters
        // Returns immediately, so the caller in onSuccess has already notified the listener before
        // the profile is set.
        request.executeAsync()
    }


    /**
     * Calls Twitter's verifyCredentials for the session's user and flattens the returned User into
     * a JSONObject; the three boolean flags are passed positionally.
     */
    fun getTwitterUserInfo(twitterSession: TwitterSession) {
        val twitterApiClient = TwitterCore.getInstance().getApiClient(twitterSession)
        val call = twitterApiClient.accountService.verifyCredentials(true, false, true)
        call.enqueue(object : retrofit2.Callback<User> {
            // A failure is only logged; the profile stays as it was.
            override fun onFailure(call: Call<User>?, t: Throwable?) {
                Log.e(TAG, "TwitterCore onFailure " + t)
            }

            override fun onResponse(call: Call<User>?, response: Response<User>?) {
                // A null or unsuccessful response leaves the profile untouched, while a successful
                // one with a null body still stores a JSON object holding only "provider".
                if(response!=null && response.isSuccessful){
                    val user = response.body()
                    val json = JSONObject()

                    json.put("provider", "twitter.com")
                    if (user != null) {
                        // String fields are added only when non-null, so absent values produce no
                        // key; the follower, friend and utc_offset values are put unconditionally.
                        if(user.description!=null)
                            json.put("description", user.description)
                        if(user.email!=null)
                            json.put("email", user.email)
                        json.put("followers_count", user.followersCount)
                        json.put("friends_count", user.friendsCount)
                        if(user.lang!=null)
                            json.put("lang", user.lang)
                        if(user.location!=null)
                            json.put("location", user.location)
                        if(user.name!=null)
                            json.put("name", user.name)
                        if(user.profileImageUrl!=null)
                            json.put("profile_image_url", user.profileImageUrl)
                        if(user.profileImageUrlHttps!=null)
                            json.put("profile_image_url_https", user.profileImageUrlHttps)
                        if(user.screenName!=null)
                            json.put("screenName", user.screenName)
                        if(user.timeZone!=null)
                            json.put("time_zone", user.timeZone)
                        if(user.url!=null)
                            json.put("url", user.url)
                        json.put("utc_offset", user.utcOffset)
                    }

                    // Replaces the whole profile, not merging with any earlier provider's data.
                    ActDataModel.instance.profile = json
                }
            }
        })
    }

    /**
     * Runs synchronously from onActivityResult; account and photoUrl are objects, so they are
     * stored as their toString() forms, and every other field is added only when non-null.
     */
    fun getGoogleUserInfo(user: GoogleSignInAccount) {
        val json = JSONObject()
        json.put("provider", "google.com")
        if(user.email!=null)
            json.put("email",user.email)
        if(user.account!=null)
            json.put("account",user.account.toString())
        if(user.displayName!=null)
            json.put("display_name",user.displayName)
        if(user.familyName!=null)
            json.put("family_name",user.familyName)
        if(user.givenName!=null)
            json.put("given_name",user.givenName)
        if(user.photoUrl!=null)
            json.put("photo_url",user.photoUrl.toString())
        if(user.id!=null)
            json.put("id",user.id)
        ActDataModel.instance.profile = json

    }


    internal var mSignUpBtn: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //For facebook
        FacebookSdk.sdkInitialize(activity?.applicationContext)
        mCallbackManager = CallbackManager.Factory.create()

        // The client lives in Globals and is built only once, so later fragment instances reuse it
        // and keep the auto-managed activity and failure listener of the instance that created it.
        if (Globals.mGoogleApiClient == null) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build()
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.

            Globals.mGoogleApiClient =  if(context!=null && activity!=null)
                                        // When context or activity is missing, the global stays
                                        // null and the next onCreate tries again.
                                        GoogleApiClient.Builder(context!!)
                                            .enableAutoManage(activity!!, this)
                                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                            .build()
                                        else
                                            null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login_main, container, false)

        // The unchecked cast throws if the layout lacks fbBtn, so the following let always runs.
        mFacebookBtn = view.findViewById<View>(R.id.fbBtn) as LoginButton
        mFacebookBtn?.let { fbBtn->
            fbBtn.setReadPermissions("email", "public_profile", "user_friends")

            // Makes the SDK start its login activity from this fragment, so the result comes back
            // to this fragment's onActivityResult and from there to mCallbackManager.
            fbBtn.setFragment(this)
            // These calls strip the SDK button's own background, icon, padding and label.
            fbBtn.setBackgroundResource(R.drawable.md_transparent)
            fbBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            fbBtn.setCompoundDrawablePadding( 0)
            fbBtn.setPadding( 0, 0, 0, 0)

            fbBtn.setText ("")
            fbBtn.registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
                // The listener is told first with the token, then the profile fetch starts; the
                // profile is filled later by getFacebookUserInfo's async callback.
                override fun onSuccess(loginResult: LoginResult) {
                    mListener?.onLoginFragmentLoginWithFacebook(loginResult.accessToken)
                    getFacebookUserInfo(loginResult)
                }

                override fun onCancel() {
                    Toast.makeText(activity, "Facebook login cancelled", Toast.LENGTH_LONG).show()
                }

                override fun onError(error: FacebookException) {
                    Toast.makeText(activity, "Facebook login error" + error, Toast.LENGTH_LONG).show()
                }
            })
        }


        mTwitterBtn = view.findViewById<View>(R.id.twitterBtn) as TwitterLoginButton
        mTwitterBtn?.let { twBtn->
            twBtn.setBackgroundResource(R.drawable.md_transparent)
            twBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            twBtn.setCompoundDrawablePadding( 0)
            twBtn.setPadding( 0, 0, 0, 0)
            twBtn.text = ""

            // This callback fires only after onActivityResult forwards the result to mTwitterBtn.
            twBtn.callback = object : com.twitter.sdk.android.core.Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>) {
                    // Same order as Facebook: notify the listener with the session, then fetch the
                    // profile asynchronously.
                    mListener?.onLoginFragmentLoginWithTwitter(result.data)
                    getTwitterUserInfo(result.data)
                }

                override fun failure(exception: TwitterException) {
                    Toast.makeText(activity, "twitterLogin:failure " + exception.message, Toast.LENGTH_LONG).show()
                }
            }
        }
        return view
    }

    /**
     * Runs after onCreateView, so view is available here; each cast throws if its id is missing
     * from fragment_login_main.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.let {
            mSignUpBtn = it.findViewById<View>(R.id.SignUpButton) as Button
            mSkipButton = it.findViewById<View>(R.id.skipButton) as Button
            mTermText = it.findViewById<View>(R.id.termTextView) as TextView
            mVersionText = it.findViewById<View>(R.id.VersionTextView) as TextView
            // A plain view group rather than an SDK button; its click is handled in onClick, which
            // launches the Google intent itself.
            mGoogleBtn = it.findViewById(R.id.googleLoginGroup)

            mRegisterInstruction = it.findViewById<View>(R.id.registerInstruction) as TextView

            emailSignInGroup = it.findViewById<View>(R.id.emailSignInGroup) as RelativeLayout

            signInWithEmailTextView = it.findViewById<View>(R.id.signInWithEmailTextView) as TextView
            signInWithFacebookTextView = it.findViewById<View>(R.id.signInWithFacebookTextView) as TextView
            signInWithTwitterTextView = it.findViewById<View>(R.id.signInWithTwitterTextView) as TextView
            signInWithGoogleTextView = it.findViewById<View>(R.id.signInWithGoogleTextView) as TextView
        }

        // Fonts come from static typefaces on MyApplication.
        mSignUpBtn?.setTypeface(MyApplication.FONT_SUKHUMVITSET_LIGHT)
        mTermText?.setTypeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        mVersionText?.setTypeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        mLoginWith?.setTypeface(MyApplication.FONT_SUKHUMVITSET_LIGHT)

        mRegisterInstruction?.setTypeface(MyApplication.FONT_SUKHUMVITSET_LIGHT)


        mSkipButton?.setTypeface(MyApplication.FONT_SUKHUMVITSET_LIGHT)
        signInWithEmailTextView?.setTypeface(MyApplication.FONT_SUKHUMVITSET_LIGHT)
        signInWithFacebookTextView?.setTypeface(MyApplication.FONT_SUKHUMVITSET_LIGHT)
        signInWithTwitterTextView?.setTypeface(MyApplication.FONT_SUKHUMVITSET_LIGHT)
        signInWithGoogleTextView?.setTypeface(MyApplication.FONT_SUKHUMVITSET_LIGHT)


        // Only these five views are routed to onClick; the Facebook and Twitter buttons handle
        // their own clicks.
        mGoogleBtn?.setOnClickListener(this)
        mSignUpBtn?.setOnClickListener(this)
        mSkipButton?.setOnClickListener(this)
        mTermText?.setOnClickListener(this)
        emailSignInGroup?.setOnClickListener(this)
    }


    /**
     * Every result goes to both the Facebook manager and the Twitter button whatever its code, and
     * each SDK acts only on its own requests; only RC_SIGN_IN is decoded as a Google result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Pass the activity result to the Facebook SDK.
            mCallbackManager?.onActivityResult(requestCode, resultCode, data)

            // Pass the result to twitter button
            mTwitterBtn?.onActivityResult(requestCode, resultCode, data)

            // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...)
            if (requestCode == RC_SIGN_IN) {
                val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

                if (result.isSuccess) {
                    mListener?.onLoginFragmentLoginWithGoogle(result)

                    // A successful result may still lack an account, and in that case no profile
                    // is stored.
                    result.signInAccount?.let {
                        getGoogleUserInfo(it)
                    }

                } else {
                    // Google Sign In failed, tell the user
                    Toast.makeText(activity, "googleLogin:failure " + result.status.statusMessage, Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: IllegalArgumentException) {
            // Ignored
        }
    }

    /**
     * Reached through the enableAutoManage registration in onCreate; it only shows a toast.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Toast.makeText(activity, "Google Play Services error.", Toast.LENGTH_LONG).show()
    }

    /**
     * Dispatches on the clicked view's id; ids without a branch are ignored.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (v.id) {

                R.id.SignUpButton ->
                    mListener?.onLoginFragmentSignUp()


                R.id.emailSignInGroup ->{
                    // The listener is passed back to itself as the argument.
                    mListener?.let { mListener?.onLoginFragmentEmailSignIn(mListener!!) }
                }


                R.id.forgetPasswordButton ->
                    mListener?.onLoginFragmentForgetPassword()

                R.id.googleLoginGroup ->{
                    // Builds the intent from the shared Globals client; its result returns to
                    // onActivityResult under RC_SIGN_IN.
                    val intent = Auth.GoogleSignInApi.getSignInIntent(Globals.mGoogleApiClient)
                    startActivityForResult(intent, RC_SIGN_IN)
                }


                R.id.skipButton -> {
                    mListener?.onLoginFragmentSkip()
                }

                R.id.termTextView -> {
                    mListener?.onLoginFragmentShowTerm()
                }
            }
        }
    }

    // Implemented by the context the fragment is attached to
    interface OnLoginFragmentInteractionListener {
        fun onLoginFragmentLoginWithEmail(email: String, password: String)
        fun onLoginFragmentLoginWithFacebook(token: AccessToken)
        fun onLoginFragmentLoginWithTwitter(session: TwitterSession)
        fun onLoginFragmentLoginWithGoogle(result: GoogleSignInResult)

        /**
         * Receives a listener argument; in this fragment the caller passes the receiver itself.
         */
        fun onLoginFragmentEmailSignIn(listener: LoginMainFragment.OnLoginFragmentInteractionListener)

        fun onLoginFragmentSignUp()

        fun onLoginFragmentForgetPassword()

        fun onLoginFragmentSkip()

        fun onLoginFragmentShowTerm()
    }

    /**
     * The host context must implement the listener interface; any other context makes attachment
     * fail with a RuntimeException that names the context.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is OnLoginFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnLoginFragmentInteractionListener")
        }

    }

    /**
     * Clearing the reference means listener calls made after detach do nothing.
     */
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    companion object {


        /**
         * Takes no arguments and sets no arguments bundle, so it builds the same fragment the
         * plain constructor does.
         */
        fun newInstance(): LoginMainFragment {

            return LoginMainFragment()
        }
    }

}
