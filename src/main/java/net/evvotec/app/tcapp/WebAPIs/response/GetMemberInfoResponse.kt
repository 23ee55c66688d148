/*
 * Holds a JSON reply whose msgDesc key carries one Member object, next to its numeric msgCode and
 * msgText string.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.Member

data class GetMemberInfoResponse (
    @Expose
    @SerializedName("msgCode")
    var msgCode:Int?,

    @Expose
    @SerializedName("msgText")
    var msgText:String?,

    @Expose
    @SerializedName("msgDesc")
    var msgDesc: Member?

)
