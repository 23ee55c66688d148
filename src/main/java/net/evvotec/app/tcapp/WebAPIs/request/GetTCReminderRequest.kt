/*
 * Gson request body carrying only the firebase uid under id_firebase_uid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetTCReminderRequest (
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
