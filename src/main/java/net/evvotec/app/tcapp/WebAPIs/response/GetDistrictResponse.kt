package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.tcapp.WebAPIs.datamodel.District

/**
 * Reads the "code" and "data" keys; districts is null, not empty, when "data" is absent.
 */
data class GetDistrictResponse(
    @Expose
    @SerializedName("code")
    var code: Int? = null,
    @Expose
    @SerializedName("data")
    var districts: ArrayList<District>? = null
)
