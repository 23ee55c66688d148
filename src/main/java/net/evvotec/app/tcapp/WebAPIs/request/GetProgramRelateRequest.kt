/*
 * Has the same JSON shape as GetProgramInfoRequest: an Int channel id and a Long program id, both
 * nullable, under id_channel and id_program.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetProgramRelateRequest (
        @SerializedName("id_channel")
        var channelId: Int?,
        @SerializedName("id_program")
        var programId: Long?
)
