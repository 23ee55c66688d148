/*
 * Holds one nullable Firebase uid, sent under the camelCase key firebaseUid rather than
 * id_firebase_uid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetMemberEquipmentRequest (
        @SerializedName("firebaseUid")
        var firebaseUid: String?
)
