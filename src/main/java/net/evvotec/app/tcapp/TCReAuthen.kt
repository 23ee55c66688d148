/*
 * Checks whether the signed-in user's session is still accepted by writing a server timestamp to
 * the Realtime Database path authenticate/<uid>. When that write fails, it rebuilds a Firebase
 * credential from the stored sign-in data for the recorded provider and re-authenticates the
 * current user. A missing stored credential, or a reauthentication failure other than a network or
 * rate-limit error, leads to doLogout. doLogout removes the FCM token, clears stored identity and
 * provider sessions, clears FCM topics and then prompts for login. Only reAuthenticate is public,
 * and getInstant hands out one shared instance.
 */
package net.evvotec.app.tcapp

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.TwitterAuthProvider
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.twitter.sdk.android.core.TwitterCore
import net.evvotec.app.tcapp.Remote.TCRemote
import net.evvotec.util.ReminderUtils
import net.evvotec.util.Utils

class TCReAuthen {
    private val TAG = "TCReAuthen"

    /**
     * A null resources object passes a null message to the dialog. Confirming opens the login
     * activity.
     */
    private fun showReLoginDialog(act: Activity ){
        val res = act.resources
        Utils.showConfirmDialog(
            act,
            R.drawable.icon_menu_profile2,
            R.string.dialog_title_login,
            if (res != null) res.getString(R.string.msg_please_relogin) else null,
            DialogInterface.OnClickListener { dialog, which ->
                Globals.startLoginActivity(act)
            }
        )
    }

    /**
     * Blanks every stored identity and credential field before signing out of Firebase, Facebook,
     * Twitter and Google. It then drops local reminders and remote-control name lists, and finally
     * calls raiseActChange.
     */
    private fun clearUserData(act: Activity){
        Globals.setFirebaseUID("")
        Globals.setUserDSPName("")
        Globals.setUserProfileImg("")
        Globals.setSignInProviderID("")

        Globals.setEmail("")
        Globals.setPassword("")

        Globals.setGoogleIdToken("")
        Globals.setTwtAuthToken("")
        Globals.setTwtAuthTokenSecret("")

        val fbAuth = FirebaseAuth.getInstance()
        fbAuth?.signOut()

        LoginManager.getInstance().logOut()

        val twtAuth = TwitterCore.getInstance()
        twtAuth.sessionManager.clearActiveSession()

        Globals.googleLogout(act)

        ReminderUtils.removeAllLocalReminderNotify(act)

        val mTCRemote = TCRemote.getInstant(act)
        mTCRemote.dishTypeNameList.clear()
        mTCRemote.stbNameList.clear()

        ActDataModel.instance.raiseActChange();
    }

    private fun removeFcmToken(fcmToken: String){
        // An empty token means there is nothing registered to remove, so the model is not called.
        if (fcmToken.isEmpty()) return

        val model = AppDataModel.instance
        model.removeFcmToken(fcmToken)
    }

    /**
     * The FCM token is removed before clearUserData resets the UID and signs out. The dialog comes
     * last, so login starts from a fully cleared state.
     */
    private fun doLogout(act: Activity){

        val fcmToken = MyFirebaseInstanceIDService.getFcmDeviceToken()
        removeFcmToken(fcmToken)

        clearUserData(act)

        val model = AppDataModel.instance
        model.clearTopicToFCM()

        showReLoginDialog(act)
    }

    private fun reAuthenticateWith(credential: AuthCredential?, act: Activity){
        // A null credential is treated like missing stored data and logs the user out.
        if (credential==null){
            Log.d(TAG, "reauthenticate: Failed no credential found !")
            doLogout(act)
            return
        }
        val fbAuth = FirebaseAuth.getInstance()
        // Without a current Firebase user, the safe-call chain does nothing: no listener is
        // attached and no logout happens.
        fbAuth?.currentUser?.reauthenticate(credential)
            ?.addOnCompleteListener(OnCompleteListener<Void> {
                if (it.isSuccessful) {
                    Log.d(TAG, "reauthenticate: Successfully!")
                } else {
                    // The exception is rethrown so it can be sorted by type. Network and
                    // too-many-requests errors are only logged and keep the session. Any other
                    // error, including a null exception turned into an NPE by !!, logs out.
                    try {
                        throw it.exception!!
                    } catch (ex : FirebaseNetworkException) {
                        Log.d(TAG, "reauthenticate: Failed! " + ex.message)
                    } catch (ex : FirebaseTooManyRequestsException) {
                        Log.d(TAG, "reauthenticate: Failed! " + ex.message)
                    } catch (ex: Exception) {
                        Log.d(TAG, "reauthenticate: Failed! " + ex.message)
                        doLogout(act)
                    }
                }
            })
    }

    private fun startReAuthenticate(act: Activity){

        // signInProviderID
        when(Globals.getSignInProviderID()){
            "password" , "firebase" -> {
                val email = Globals.getEmail()
                val password = Globals.getPassword()
                if (email.isEmpty() || password.isEmpty()){
                    doLogout(act)
                    return
                }
                val credential = EmailAuthProvider.getCredential(email, password)
                reAuthenticateWith(credential, act)
            }
            "google.com" -> {
                val googleToken = Globals.getGoogleIdToken()
                if (googleToken.isEmpty()){
                    doLogout(act)
                    return
                }
                // Only the Google ID token is supplied; the access-token argument is null.
                val credential = GoogleAuthProvider.getCredential(googleToken, null)
                reAuthenticateWith(credential, act)
            }
            "facebook.com" -> {
                // Uses the Facebook SDK's current token rather than a value stored in Globals.
                val accessToken : AccessToken? = AccessToken.getCurrentAccessToken()
                if (accessToken==null){
                    doLogout(act)
                    return
                }
                val credential = FacebookAuthProvider.getCredential(accessToken.token)
                reAuthenticateWith(credential, act)
            }
            "twitter.com" -> {
                val token = Globals.getTwtAuthToken()
                val secret = Globals.getTwtAuthTokenSecret()
                if (token.isEmpty() || secret.isEmpty()){
                    doLogout(act)
                    return
                }
                val credential = TwitterAuthProvider.getCredential(token, secret)
                reAuthenticateWith(credential, act)
            }
        }
    }

    fun reAuthenticate(act: Activity){

        // A null or empty UID means no signed-in user, so nothing is written.
        val firebaseUID = Globals.getFirebaseUID() ?: return
        if (firebaseUID.isEmpty()) return

        val path = "authenticate/$firebaseUID"
        // A successful write needs no action; only the error branch continues to reauthentication.
        MyFirebaseDBUtil.database.getReference().child(path)
            .setValue(ServerValue.TIMESTAMP, object :
                DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference?) {
                    // A failed write means the session is no longer valid
                    if (error != null) {
                        startReAuthenticate(act)
                    }
                }
            })
    }

    companion object {
        private var instance: TCReAuthen? = null

        fun getInstant(): TCReAuthen {
            if (instance == null) instance = TCReAuthen()
            return instance!!
        }
    }
}
