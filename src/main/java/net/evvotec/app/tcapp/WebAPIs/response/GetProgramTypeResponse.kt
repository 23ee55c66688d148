/*
 * Maps JSON keys code and data onto msgCode and msgDesc; data is parsed as a ProgramType list.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramType

data class GetProgramTypeResponse (
    @Expose
    @SerializedName("code")
    var msgCode:Int?,

    @Expose
    @SerializedName("data")
    var msgDesc: ArrayList<ProgramType>?

)
