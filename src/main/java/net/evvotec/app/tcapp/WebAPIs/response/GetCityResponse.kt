package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.tcapp.WebAPIs.datamodel.City

/**
 * Reads the "code" and "data" keys; cities is null, not empty, when "data" is absent.
 */
data class GetCityResponse(
    @Expose
    @SerializedName("code")
    var code: Int? = null,
    @Expose
    @SerializedName("data")
    var cities: ArrayList<City>? = null
)
