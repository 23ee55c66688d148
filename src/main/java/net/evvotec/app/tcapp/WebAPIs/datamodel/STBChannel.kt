/*
 * Holds one channel's name, number and image URL, each mapped from its JSON key and left nullable.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class STBChannel(
    @Expose
    @SerializedName("channel_name")
    var channel_name :String?,
    @Expose
    @SerializedName("channel_number")
    var channel_number :Int?,
    @Expose
    @SerializedName("url_image")
    var url_image :String?
)
