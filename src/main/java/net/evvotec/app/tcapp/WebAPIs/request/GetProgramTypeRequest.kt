/*
 * Holds one nullable Firebase uid, which Gson writes under the snake_case key id_firebase_uid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetProgramTypeRequest (
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
