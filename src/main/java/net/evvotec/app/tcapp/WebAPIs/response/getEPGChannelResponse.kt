/*
 * Gson reads "msgCode" and the "msgDesc" array, building one Channel per element; a missing array
 * leaves msgDesc null, not empty.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import net.evvotec.app.tcapp.WebAPIs.datamodel.Channel

data class getEPGChannelResponse (
    @SerializedName("msgCode") @Expose var msgCode : Int?,
    @SerializedName("msgDesc") @Expose var msgDesc : ArrayList<Channel>?
)
