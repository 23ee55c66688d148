/*
 * Watches the Firebase path disable_menu/reward and sets Globals.ENABLE_FEATURE_REWARD from it.
 * The watcher is attached in init, which runs when the single instance is first reached through
 * the lazy property. Each data change then notifies the optional DisableMenuListener.
 */
package net.evvotec.app.tcapp

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class DisableMenu private constructor() {
    private val TAG = "DisableMenu"
    var disableMenuListener: DisableMenuListener?=null
    init {
        listener()
    }

    private fun listener() {
        MyFirebaseDBUtil.database.reference.child("disable_menu/reward").addValueEventListener(object  : ValueEventListener{

            // A cancellation is ignored, so the flag keeps its last value.
            override fun onCancelled(databaseError: DatabaseError?) {

            }

            override fun onDataChange(dataSnapshot: DataSnapshot?) {
                dataSnapshot?.let {
                    // The reward stays enabled unless the node exists, its key is "reward" and its
                    // value equals Boolean true. A missing node, or a value of false, enables the
                    // reward.
                    Globals.ENABLE_FEATURE_REWARD = !(it!!.exists()&&it!!.key =="reward" && it.value ==true)
                    disableMenuListener?.menuChange()
                }

            }

        })
    }

    interface DisableMenuListener{
        /**
         * Has an empty default body, so implementers may leave it out.
         */
        fun menuChange(){}
    }
    private object Holder { var INSTANCE = DisableMenu() }

    companion object {
        val instance: DisableMenu by lazy { Holder.INSTANCE }
    }
}
