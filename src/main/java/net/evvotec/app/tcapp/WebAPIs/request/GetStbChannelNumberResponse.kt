/*
 * Gson reply model: the code field becomes msgCode, and the data list of STBChannelNumber entries
 * lands in msgDesc.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import net.evvotec.app.tcapp.WebAPIs.datamodel.STBChannelNumber

data class GetStbChannelNumberResponse (

        @Expose
        @SerializedName("code")
        var msgCode: Int?,

        @Expose
        @SerializedName("data")
        var msgDesc: ArrayList<STBChannelNumber>?,

)
