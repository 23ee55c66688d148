/*
 * Holds a JSON reply parsed by Gson into msgCode, msgText and a ProgramType list under msgDesc; a
 * missing key leaves its field null.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType

data class GetMemberInterestedResponse (
    @Expose
    @SerializedName("msgCode")
    var msgCode:Int?,

    @Expose
    @SerializedName("msgText")
    var msgText:String?,

    @Expose
    @SerializedName("msgDesc")
    var msgDesc: ArrayList<ProgramType>?
)
