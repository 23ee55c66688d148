package net.evvotec.app.tcapp.Login

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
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
import net.evvotec.app.tcapp.R
import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.datamodel.Dish
import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType
import net.evvotec.app.tcapp.WebAPIs.request.AddMemberInterestedRequest
import net.evvotec.app.tcapp.WebAPIs.request.AddMemberRequest
import net.evvotec.app.tcapp.WebAPIs.request.GetMemberInfoRequest
import net.evvotec.app.tcapp.WebAPIs.request.SetMemberEquipmentRequest
import net.evvotec.app.tcapp.WebAPIs.response.AddMemberInterestedResponse
import net.evvotec.app.tcapp.WebAPIs.response.AddMemberResponse
import net.evvotec.app.tcapp.WebAPIs.response.GetMemberInfoResponse
import net.evvotec.app.tcapp.WebAPIs.response.SetMemberEquipmentResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sign-in and sign-up (request 1001). Hosts the Login fragments: a member signs in with email and
 * password, Facebook, Twitter or Google through Firebase Auth; a new member is added to the app's
 * server, then picks equipment, dishes and interests, which are saved before the result goes back.
 */
class LoginActivity : AppCompatActivity(),
        LoginTermFragment.OnTermFragmentInteractionListener,
        LoginForgetPasswordFragment.OnForgotPasswordFragmentInteractionListener,
        LoginSignUpFragment.OnSignUpFragmentInteractionListener,
        LoginEquipment2Fragment.OnEquipment2FragmentInteractionListener,
        LoginDishFragment.OnLoginDishFragmentInteractionListener,
        LoginInterestedFragment.OnInterestedFragmentInteractionListener {

    private val auth = FirebaseAuth.getInstance()

    // A new member's choices, kept until the last step saves them.
    private var brands = ArrayList<Int>()
    private var stbs = ArrayList<Int>()
    private var stbDefault = 0
    private var dishs = ArrayList<Int>()
    private var dishDefault = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        if (savedInstanceState == null) {
            show(LoginMainFragment.newInstance(), false)
        }
    }

    private fun show(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.login_container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    fun backToLoginMain() {
        supportFragmentManager.popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun showWorking(working: Boolean) {
        findViewById<View>(R.id.progressbar_loading).visibility = if (working) View.VISIBLE else View.GONE
    }

    private fun showError(message: String?) {
        showWorking(false)
        Toast.makeText(this, message ?: getString(R.string.title_connection_failed), Toast.LENGTH_LONG).show()
    }

    /* Sign-in */

    override fun onLoginFragmentLoginWithEmail(email: String, password: String) {
        showWorking(true)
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
        signInWith(FacebookAuthProvider.getCredential(token.token), "facebook.com")
    }

    override fun onLoginFragmentLoginWithTwitter(session: TwitterSession) {
        Globals.setTwtAuthToken(session.authToken.token)
        Globals.setTwtAuthTokenSecret(session.authToken.secret)
        signInWith(TwitterAuthProvider.getCredential(session.authToken.token, session.authToken.secret), "twitter.com")
    }

    override fun onLoginFragmentLoginWithGoogle(result: GoogleSignInResult) {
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
        val user = task.result!!.user
        Globals.setSignInProviderID(provider)
        Globals.setFirebaseUID(user.uid)
        Globals.setUserDSPName(dspName ?: "")
        ActDataModel.instance.storeProviderProfile()

        WebAppServer.createService().GetMember(GetMemberInfoRequest(user.uid)).enqueue(object : Callback<GetMemberInfoResponse> {
            override fun onResponse(call: Call<GetMemberInfoResponse>, response: Response<GetMemberInfoResponse>) {
                val member = response.body()?.msgDesc
                if (response.body()?.msgCode == 0 && member != null) {
                    member.dspName?.let { Globals.setUserDSPName(it) }
                    member.photoUri?.let { Globals.setUserProfileImg(it) }
                    finishSignedIn()
                } else {
                    addMember(user.uid, dspName, user.email, null)
                }
            }

            override fun onFailure(call: Call<GetMemberInfoResponse>, t: Throwable) = showError(t.message)
        })
    }

    private fun addMember(uid: String, dspName: String?, email: String?, photoUri: String?) {
        WebAppServer.createService().AddMember(AddMemberRequest(uid, dspName, email, photoUri)).enqueue(object : Callback<AddMemberResponse> {
            override fun onResponse(call: Call<AddMemberResponse>, response: Response<AddMemberResponse>) {
                showWorking(false)
                if (response.body()?.msgCode == 0) {
                    show(LoginEquipment2Fragment.newInstance(), false)
                } else {
                    showError(response.body()?.msgText)
                }
            }

            override fun onFailure(call: Call<AddMemberResponse>, t: Throwable) = showError(t.message)
        })
    }

    private fun finishSignedIn() {
        showWorking(false)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onLoginFragmentEmailSignIn(listener: LoginMainFragment.OnLoginFragmentInteractionListener) {
        show(LoginEmailFragment.newInstance(listener), true)
    }

    override fun onLoginFragmentSignUp() = show(LoginSignUpFragment.newInstance(), true)

    override fun onLoginFragmentForgetPassword() = show(LoginForgetPasswordFragment.newInstance(), true)

    override fun onLoginFragmentSkip() = finish()

    override fun onLoginFragmentShowTerm() = show(LoginTermFragment.newInstance(getString(R.string.TERMS_URL)), true)

    override fun onTermFragmentClose() = backToLoginMain()

    override fun onLoginForgetPasswordClose() = backToLoginMain()

    override fun onLoginForgetPasswordSend(email: String) {
        showWorking(true)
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
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener showError(task.exception?.message)
            Globals.setEmail(email)
            Globals.setPassword(password)
            onSignedIn(task, Globals.PROVIDER_PASSWORD, dsp_name)
        }
    }

    override fun onSignUpFragmentClose() = backToLoginMain()

    /* A new member's equipment, dishes and interests */

    override fun onEquipment2FragmentClose() = finishSignedIn()

    override fun onEquipment2FragmentNext(brands: ArrayList<Int>, stbs: ArrayList<Int>, stbNames: ArrayList<String>, stbDefaultID: Int, dishs: ArrayList<Dish>, dishDefaultID: Int) {
        this.brands = ArrayList(brands)
        this.stbs = ArrayList(stbs)
        this.stbDefault = stbDefaultID
        this.dishDefault = dishDefaultID
        show(LoginDishFragment.newInstance(dishs), false)
    }

    override fun onDishFragmentClose() = finishSignedIn()

    override fun onDishFragmentNext(dishs: ArrayList<Int>, dishNames: ArrayList<String>) {
        this.dishs = ArrayList(dishs)
        if (!dishs.contains(dishDefault) && dishs.isNotEmpty()) dishDefault = dishs[0]
        show(LoginInterestedFragment.newInstance(), false)
    }

    override fun onInterestedFragmentClose() = finishSignedIn()

    override fun onInterestedFragmentNext(dataArray: ArrayList<ProgramType>) {
        showWorking(true)
        val uid = Globals.getFirebaseUID()
        val interests = ArrayList(dataArray.filter { it.selected == "1" }.mapNotNull { it.program_type_id })
        val service = WebAppServer.createService()
        service.SetMemberEquipment(SetMemberEquipmentRequest(uid, brands, stbs, stbDefault, dishs, dishDefault)).enqueue(object : Callback<SetMemberEquipmentResponse> {
            override fun onResponse(call: Call<SetMemberEquipmentResponse>, response: Response<SetMemberEquipmentResponse>) {
                service.AddMemberInterested(AddMemberInterestedRequest(uid, interests)).enqueue(object : Callback<AddMemberInterestedResponse> {
                    override fun onResponse(call: Call<AddMemberInterestedResponse>, response: Response<AddMemberInterestedResponse>) = finishSignedIn()

                    override fun onFailure(call: Call<AddMemberInterestedResponse>, t: Throwable) = showError(t.message)
                })
            }

            override fun onFailure(call: Call<SetMemberEquipmentResponse>, t: Throwable) = showError(t.message)
        })
    }
}
