package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A district (tambon) of a city.
 */
data class District(
    @Expose
    @SerializedName("district_id")
    var districtId: String? = null,
    @Expose
    @SerializedName("district_name")
    var districtName: String? = null
)
