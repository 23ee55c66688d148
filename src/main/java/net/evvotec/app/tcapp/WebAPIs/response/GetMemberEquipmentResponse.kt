/*
 * Holds a JSON reply that Gson parses into a numeric msgCode, a msgText string and one Equipment
 * object under msgDesc.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.Equipment

data class GetMemberEquipmentResponse (
    @Expose
    @SerializedName("msgCode")
    var msgCode:Int?,

    @Expose
    @SerializedName("msgText")
    var msgText:String?,

    @Expose
    @SerializedName("msgDesc")
    var msgDesc: Equipment?

)
