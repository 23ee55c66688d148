/*
 * Gson request body pairing the firebase uid with an integer channel id, sent as id_channel.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetStbChannelNumberRequest (
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?,
        @SerializedName("id_channel")
        var channelId: Int?

)
