/*
 * Gson request body carrying only the user's firebase uid as id_firebase_uid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetRedeemHistoryRequest (
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
