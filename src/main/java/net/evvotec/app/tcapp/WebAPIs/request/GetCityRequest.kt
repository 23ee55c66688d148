/*
 * Sends a single province id under the key province_id.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetCityRequest(@field:SerializedName("province_id")
                             var provinceId: Int?
)
