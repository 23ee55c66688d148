/*
 * Request body for a like action, which Gson serializes to JSON under the key named in each
 * annotation.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * Property names differ from the JSON keys, so firebaseUid goes out as id_firebase_uid; channelId,
 * programId, epgId and flag are non-null and so always hold a value.
 */
data class SetLikeRequest(
    @SerializedName("id_firebase_uid")
    var firebaseUid: String?,
    @SerializedName("id_channel")
    var channelId: Int,
    @SerializedName("id_program")
    var programId: Long,
    @SerializedName("id_epg")
    var epgId: Long,
    @SerializedName("flag")
    var flag: Int,
    @SerializedName("uuid")
    var uuid: String?
)
