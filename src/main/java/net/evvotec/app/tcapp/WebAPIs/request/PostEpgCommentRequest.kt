/*
 * Gson request body for posting a comment: firebase uid, a Long id_epg, the message text and an
 * integer message_type.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class PostEpgCommentRequest (
        @SerializedName("id_firebase_uid")
        var firebaseUid  : String?,

        @SerializedName("id_epg")
        var epgId: Long?,

        @SerializedName("message")
        var message: String?,

        @SerializedName("message_type")
        var messageType: Int?

)
