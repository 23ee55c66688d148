/*
 * Sign-in runs as a chain of asynchronous steps. A fragment callback starts a Firebase Auth task;
 * on success the provider, uid and name go into Globals, and GetMember on the app server decides
 * between finishing and registering the member with AddMember. After AddMember the inherited
 * AudienceInfoActivity steps run in login mode. Every failure goes through showError, which hides
 * the progress bar. The other fragment callbacks only swap fragments in login_container or pop
 * back to the main fragment.
 */
package net.evvotec.app.tcapp.Login

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.twitter.sdk.android.core.TwitterSession
import net.evvotec.app.tcapp.ActDataModel
import net.evvotec.app.tcapp.Globals
import net.evvotec.app.tcapp.Profile.AudienceInfoActivity
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.request.AddMemberRequest
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInfoRequest
import net.evvotec.app.tcapp.WebAPIs.response.AddMemberResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sign-in and sign-up (request 1001). Hosts the Login fragments: a member signs in with email and
 * password, Facebook, Twitter or Google through Firebase Auth; a new member is added to the app's
 * server, then picks equipment, dishes and interests, which are saved before the result goes back.
 */
class LoginActivity : AudienceInfoActivity(),
        LoginTermFragment.OnTermFragmentInteractionListener,
        LoginForgetPasswordFragment.OnForgotPasswordFragmentInteractionListener,
        LoginSignUpFragment.OnSignUpFragmentInteractionListener {

    private val auth = FirebaseAuth.getInstance()

    /**
     * true passes login mode to the inherited equipment, dish and interest fragments.
     */
    override val loginMode = true

    /**
     * The main fragment is added without a back stack entry, so it stays the root that
     * backToLoginMain returns to.
     */
    override fun showFirstStep() = show(LoginMainFragment.newInstance(), false)

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.login_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        // commitAllowingStateLoss does not throw when the activity's state is already saved; the
        // change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    fun backToLoginMain() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, which leaves only the root
        // main fragment.
        supportFragmentManager.popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun showWorking(working: Boolean) {
        findViewById<View>(R.id.progressbar_loading).visibility = if (working) View.VISIBLE else View.GONE
    }

    private fun showError(message: String?) {
        showWorking(false)
        // A null message, as from a Google result without a token, shows the generic
        // connection-failed text.
        Toast.makeText(this, message ?: getString(R.string.title_connection_failed), Toast.LENGTH_LONG).show()
    }

    /* Sign-in */

    override fun onLoginFragmentLoginWithEmail(email: String, password: String) {
        showWorking(true)
        // Email and password are stored only after Firebase accepts them; AboutActivity later
        // reauthenticates with this stored email.
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Globals.setEmail(email)
                Globals.setPassword(password)
                onSignedIn(task, Globals.PROVIDER_PASSWORD)
            } else {
                showError(task.exception?.message)
            }
        }
    }

    override fun onLoginFragmentLoginWithFacebook(token: AccessToken) {
        // The provider string becomes the sign-in provider id; only PROVIDER_PASSWORD shows the
        // change-password button in AboutActivity.
        signInWith(FacebookAuthProvider.getCredential(token.token), "facebook.com")
    }

    override fun onLoginFragmentLoginWithTwitter(session: TwitterSession) {
        // Token and secret are stored before Firebase answers, so they stay stored even when
        // sign-in fails.
        Globals.setTwtAuthToken(session.authToken.token)
        Globals.setTwtAuthTokenSecret(session.authToken.secret)
        signInWith(TwitterAuthProvider.getCredential(session.authToken.token, session.authToken.secret), "twitter.com")
    }

    override fun onLoginFragmentLoginWithGoogle(result: GoogleSignInResult) {
        // A missing account or id token stops here with the generic error, and Globals are left
        // untouched.
        val idToken = result.signInAccount?.idToken ?: return showError(null)
        Globals.setGoogleIdToken(idToken)
        signInWith(GoogleAuthProvider.getCredential(idToken, null), "google.com")
    }

    private fun signInWith(credential: AuthCredential, provider: String) {
        showWorking(true)
        auth.signInWithCredential(credential).addOnCompleteListener { task ->
            if (task.isSuccessful) onSignedIn(task, provider) else showError(task.exception?.message)
        }
    }

    /** Stores the member in Globals, then finishes for a known member or starts a new one's steps. */
    private fun onSignedIn(task: Task<AuthResult>, provider: String, dspName: String? = task.result!!.user.displayName) {
        // dspName defaults to the Firebase display name, and sign-up passes the typed one instead;
        // a missing name is stored as empty until the server's record may replace it.
        val user = task.result!!.user
        Globals.setSignInProviderID(provider)
        Globals.setFirebaseUID(user.uid)
        Globals.setUserDSPName(dspName ?: "")
        ActDataModel.instance.storeProviderProfile()
        ActDataModel.instance.raiseActChange()

        // The Firebase uid is the key the member is looked up by on the app server.
        WebAppServer.createService().GetMember(GetMemberInfoRequest(user.uid)).enqueue(object : Callback<GetMemberInfoResponse> {
            override fun onResponse(call: Call<GetMemberInfoResponse>, response: Response<GetMemberInfoResponse>) {
                // A member that AddMember never saw has no display name yet: that is a new member.
                val member = response.body()?.msgDesc
                // A known member needs msgCode 0 and a display name; a missing body, a non-zero
                // code or a null name all lead to AddMember.
                if (response.body()?.msgCode == 0 && member?.dspName != null) {
                    member.dspName?.let { Globals.setUserDSPName(it) }
                    // The server's name and photo, when present, replace the ones taken from
                    // Firebase.
                    member.photoUri?.let { Globals.setUserProfileImg(it) }
                    finishSignedIn()
                } else {
                    // The new member is sent with the chosen name and the Firebase email, and with
                    // no photo.
                    addMember(user.uid, dspName, user.email, null)
                }
            }

            override fun onFailure(call: Call<GetMemberInfoResponse>, t: Throwable) = showError(t.message)
        })
    }

    private fun addMember(uid: String, dspName: String?, email: String?, photoUri: String?) {
        WebAppServer.createService().AddMember(AddMemberRequest(uid, dspName, email, photoUri)).enqueue(object : Callback<AddMemberResponse> {
            override fun onResponse(call: Call<AddMemberResponse>, response: Response<AddMemberResponse>) {
                // The progress bar is hidden before either branch, because success moves on to the
                // equipment step rather than finishing.
                showWorking(false)
                if (response.body()?.msgCode == 0) {
                    // showEquipment replaces the current fragment without a back stack entry, and
                    // the loginMode override puts it in login mode.
                    showEquipment()
                } else {
                    // The server's msgText is shown, or the generic text when there is no body.
                    showError(response.body()?.msgText)
                }
            }

            override fun onFailure(call: Call<AddMemberResponse>, t: Throwable) = showError(t.message)
        })
    }

    private fun finishSignedIn() {
        showWorking(false)
        // RESULT_OK tells the starting screen that a member is signed in.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onLoginFragmentEmailSignIn(listener: LoginMainFragment.OnLoginFragmentInteractionListener) {
        show(LoginEmailFragment.newInstance(listener), true)
    }

    override fun onLoginFragmentSignUp() = show(LoginSignUpFragment.newInstance(), true)

    override fun onLoginFragmentForgetPassword() = show(LoginForgetPasswordFragment.newInstance(), true)

    /**
     * Finishing without setResult leaves the result at RESULT_CANCELED.
     */
    override fun onLoginFragmentSkip() = finish()

    override fun onLoginFragmentShowTerm() = show(LoginTermFragment.newInstance(getString(R.string.TERMS_URL)), true)

    override fun onTermFragmentClose() = backToLoginMain()

    override fun onLoginForgetPasswordClose() = backToLoginMain()

    override fun onLoginForgetPasswordSend(email: String) {
        showWorking(true)
        // On success a toast appears and the screen returns to the main fragment; on failure the
        // forgot-password screen stays with the error.
        auth.sendPasswordResetEmail(email).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                showWorking(false)
                Toast.makeText(this, R.string.msg_reset_password_sent, Toast.LENGTH_LONG).show()
                backToLoginMain()
            } else {
                showError(task.exception?.message)
            }
        }
    }

    /* Sign-up */

    override fun onSignUpFragmentNext(email: String, password: String, dsp_name: String) {
        showWorking(true)
        // Firebase signs the new account in as it creates it, so the task goes through the same
        // onSignedIn path, with the typed display name.
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener showError(task.exception?.message)
            Globals.setEmail(email)
            Globals.setPassword(password)
            onSignedIn(task, Globals.PROVIDER_PASSWORD, dsp_name)
        }
    }

    override fun onSignUpFragmentClose() = backToLoginMain()

    /* A new member's equipment, dishes and interests, as on the audience info screen */

    override fun onAudienceInfoClose() = finishSignedIn()

    override fun onAudienceInfoSaved() = finishSignedIn()
}
