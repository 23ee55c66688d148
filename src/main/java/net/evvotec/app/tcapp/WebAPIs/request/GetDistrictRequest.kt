/*
 * Wraps one nullable city id, which Gson serializes under the key city_id.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetDistrictRequest (
	@SerializedName("city_id")
	var city_id: Int?
)
