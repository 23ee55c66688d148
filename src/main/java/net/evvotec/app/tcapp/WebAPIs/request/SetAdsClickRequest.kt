package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * @param app_name              - Name of the application
 * @param app_screen            - Name of screen calling API
 * @param uuid                  - UUID of TC ID
 * @param id_advertise          - Advertise ID
 * @param ads_order             - Order Content
 */
data class SetAdsClickRequest(
    @SerializedName("app_name")
    var app_name: String?,
    @SerializedName("app_screen")
    var app_screen: String?,
    @SerializedName("uuid")
    var uuid: String?,
    @SerializedName("id_advertise")
    var id_advertise: Int?,
    @SerializedName("ads_order")
    var ads_order: Int?
)
