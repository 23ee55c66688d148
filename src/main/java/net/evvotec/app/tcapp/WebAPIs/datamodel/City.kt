package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A city (amphoe) of a province; the id is kept as a string, and callers parse it for the
 * district lookup.
 */
data class City(
    @Expose
    @SerializedName("city_id")
    var cityId: String? = null,
    @Expose
    @SerializedName("city_name")
    var cityName: String? = null
)
