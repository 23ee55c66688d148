/*
 * Lazily creates and caches the Firebase Realtime Database, Firestore and Messaging instances
 * behind read-only properties, and wraps topic subscription and sign-out. Each getter fills its
 * backing field on first access and returns the cached instance after that. The topic helpers go
 * through the messaging getter, and they log any exception instead of rethrowing it.
 */
package net.evvotec.app.tcapp

import android.util.Log

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging

object MyFirebaseDBUtil {
    private val TAG = "MyFirebaseDBUtil"

    private var mFirestore: FirebaseFirestore? = null
    private var mDatabase: FirebaseDatabase? = null
    private var mMessaging: FirebaseMessaging? = null

    /**
     * Persistence is switched on only on first access, right after getInstance, because the
     * Realtime Database accepts setPersistenceEnabled only before any other use of the instance.
     */
    val database: FirebaseDatabase
        get() {
            if (mDatabase == null) {
                mDatabase = FirebaseDatabase.getInstance()
                mDatabase?.setPersistenceEnabled(true)
            }
            return mDatabase as FirebaseDatabase
        }

    val firestore: FirebaseFirestore
        get() {
            if (mFirestore == null) {
                mFirestore = FirebaseFirestore.getInstance()
            }
            return mFirestore as FirebaseFirestore
        }

    val messaging: FirebaseMessaging
        get() {
            if (mMessaging == null) {
                mMessaging = FirebaseMessaging.getInstance()
            }
            return mMessaging as FirebaseMessaging
        }

    fun subscribeToTopic(topic: String) {
        try {
            messaging.subscribeToTopic(topic)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }
    fun unsubscribeFromTopic(topic: String) {
        try {
            messaging.unsubscribeFromTopic(topic)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }
    fun signOut() {
        FirebaseAuth.getInstance()?.signOut()
    }
}
