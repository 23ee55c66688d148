/*
 * Gson request body sending just the firebase uid, keyed as id_firebase_uid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetRewardTypeRequest (
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
