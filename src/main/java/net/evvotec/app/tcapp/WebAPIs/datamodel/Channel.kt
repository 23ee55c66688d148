/*
 * Maps a channel's id, name and image URL from JSON. The id is typed as a nullable String, not a
 * number, and each field stays null when its key is absent.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Channel(
    @Expose
    @SerializedName("id_channel")
    var id_channel: String?,

    @Expose
    @SerializedName("nam_channel_th")
    var nam_channel_th: String?,

    @Expose
    @SerializedName("url_image")
    var url_image: String?
)
