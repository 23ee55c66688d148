/*
 * Toggles a user's like on a programme entry: send reports the flipped flag to the web API and
 * mirrors the new state in the Firebase database under like/<epgId>/<uid>, using one lazily
 * created shared instance.
 */
package net.evvotec.app.tcapp

import android.app.Activity
import android.util.Log

import net.evvotec.app.tcapp.WebAPIs.base.WebAppServer
import net.evvotec.app.tcapp.WebAPIs.request.SetLikeRequest
import net.evvotec.app.tcapp.WebAPIs.response.SetLikeResponse
import net.evvotec.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TCSetLike {
    private val TAG = "TCSetLike"
    companion object {
        private var instance: TCSetLike? = null
        private fun getInstance(): TCSetLike? {
            return instance
        }
        private fun setInstance(like: TCSetLike?) {
            instance = like
        }
        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstant(): TCSetLike {
            if (getInstance() == null) {
                setInstance(TCSetLike())
            }
            return getInstance()!!
        }
    }

    fun send(channelId: Int, programId: Long, epgId: Long, oldFlag: Int) {
        // 1 - oldFlag flips the flag (old 0 sends 1, old 1 sends 0). The request is queued
        // asynchronously and its result is only logged, so the database write below runs without
        // waiting for it.
        WebAppServer.createService().setEpgLikeFlag(SetLikeRequest(Globals.getFirebaseUID(), channelId, programId, epgId, 1 - oldFlag, Globals.UUID)).enqueue(object: Callback<SetLikeResponse> {
            override fun onResponse(call: Call<SetLikeResponse>?, response: Response<SetLikeResponse>?) {
                Log.d(TAG, "Success !")
            }
            override fun onFailure(call: Call<SetLikeResponse>?, t: Throwable?) {
                Log.d(TAG, "Failed !")
            }
        })

        val likeDB = MyFirebaseDBUtil.database
        val TbLike = likeDB.getReference("like/" + epgId + "/" + Globals.getFirebaseUID())

        // An old flag of 1 deletes the user's node; any other value stores the uid there, so the
        // node exists only while the entry is liked.
        if (oldFlag == 1) {
            TbLike.removeValue()
        }
        else {
            TbLike.setValue(Globals.getFirebaseUID(), null)
        }
    }
    fun sendLikeReward(act:Activity , rewardId:Long , oldFlag:Int){
        Utils.showNotifyToast(act , "FIXME - must implement!!" )

    }
}
