/*
 * Links an STB name to a channel band and number read from JSON.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class STBChannelNumber(
    @Expose
    @SerializedName("stb_name")
    var stb_name :String?,
    @Expose
    @SerializedName("channel_band")
    var channel_band :String?,
    @Expose
    @SerializedName("channel_number")
    var channel_number :Int?,
    @Expose
    @SerializedName("flg_default")
    var flg_default :String?
)
