/*
 * Holds the reply fields "msgCode", "msgText" and "msgDesc"; Gson turns msgDesc into one Equipment
 * object and leaves missing keys null.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.Equipment

data class SetMemberEquipmentResponse(
    @SerializedName("msgCode")@Expose
    var msgCode : Int?,
    @SerializedName("msgText")@Expose
    var msgText : String?,
    @SerializedName("msgDesc")@Expose
    var msgDesc : Equipment?
)
