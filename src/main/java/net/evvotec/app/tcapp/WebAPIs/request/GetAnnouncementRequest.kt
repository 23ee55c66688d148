/*
 * Carries only the user uid, under the key id_firebase_uid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetAnnouncementRequest(
        @field:SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
