package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.tcapp.WebAPIs.datamodel.Province

/**
 * Reads the "code" and "data" keys; provinces is null, not empty, when "data" is absent.
 */
data class GetProvinceResponse(
    @Expose
    @SerializedName("code")
    var code: Int? = null,
    @Expose
    @SerializedName("data")
    var provinces: ArrayList<Province>? = null
)
