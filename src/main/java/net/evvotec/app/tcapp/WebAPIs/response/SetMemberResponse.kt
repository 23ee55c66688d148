/*
 * Gson fills these fields from the keys "msgCode", "msgText" and "msgDesc", building a Member from
 * msgDesc; any absent key stays null.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.Member

data class SetMemberResponse(
    @SerializedName("msgCode")@Expose
    var msgCode : Int?,
    @SerializedName("msgText")@Expose
    var msgText : String?,
    @SerializedName("msgDesc")@Expose
    var msgDesc : Member?
)
