/*
 * Gson reads the keys "msgCode", "msgText" and "msgDesc" into these fields, parsing msgDesc as one
 * Equipment object; absent keys leave null.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.Equipment

data class SetDefaultEquipmentResponse(
    @SerializedName("msgCode")@Expose
    var msgCode : Int?,
    @SerializedName("msgText")@Expose
    var msgText : String?,
    @SerializedName("msgDesc")@Expose
    var msgDesc : Equipment?
)
