/*
 * Holds four nullable values (uid, program type id, uuid and rank), each read and written by Gson
 * under the snake_case key named in its annotation.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetFeedRequest(
        @SerializedName("id_firebase_uid") var firebaseUid :String?,
        @SerializedName("program_type_id") var programTypeId :Int?,
        @SerializedName("uuid") var uuid :String?,
        @SerializedName("rank") var rank :Int?
)
