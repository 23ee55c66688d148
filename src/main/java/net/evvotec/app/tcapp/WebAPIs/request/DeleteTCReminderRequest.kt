/*
 * Names the reminder to delete by user uid, program and channel; the property firebaseUid goes out
 * under the key id_firebase_uid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class DeleteTCReminderRequest(
        @field:SerializedName("id_firebase_uid")
        var firebaseUid: String?,

        @field:SerializedName("id_program")
        var id_program: Int?,

        @field:SerializedName("id_channel")
        var id_channel: Int?

)
