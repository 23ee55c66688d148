/*
 * Holds a nullable Int channel id and a nullable Long program id, which Gson maps to id_channel
 * and id_program.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetProgramInfoRequest (
        @SerializedName("id_channel")
        var channelId: Int?,
        @SerializedName("id_program")
        var programId: Long?
)
