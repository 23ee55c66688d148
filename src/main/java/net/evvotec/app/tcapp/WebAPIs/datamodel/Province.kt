package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A Thai province; the id is kept as a string, and callers parse it for the city lookup.
 */
data class Province(
    @Expose
    @SerializedName("province_id")
    var provinceId: String? = null,
    @Expose
    @SerializedName("province_name")
    var provinceName: String? = null
)
