/*
 * Gson request body: firebase uid, a non-null program_type_id, and a photo_uri that defaults to an
 * empty string, which Gson still sends.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class MemberInterestedRequest (
        @SerializedName("id_firebase_uid")
        var firebaseUid  : String?,

        @SerializedName("program_type_id")
        var programTypeId: Int,

        @SerializedName("photo_uri")
        var photoUri: String? = ""
        )
