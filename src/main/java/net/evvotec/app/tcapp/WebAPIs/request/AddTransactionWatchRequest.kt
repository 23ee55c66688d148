/*
 * Describes one watch event by linking a user uid and a uuid to a channel, a program and an EPG
 * entry.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * The program and EPG ids are Long, but the channel id is Int.
 */
data class AddTransactionWatchRequest(
        @field:SerializedName("id_firebase_uid")
        var id_firebase_uid: String?,

        @field:SerializedName("uuid")
        var uuid: String?,

        @field:SerializedName("id_channel")
        var id_channel: Int?,


        @field:SerializedName("id_program")
        var id_program: Long?,


        @field:SerializedName("id_epg")
        var id_epg: Long?

)
