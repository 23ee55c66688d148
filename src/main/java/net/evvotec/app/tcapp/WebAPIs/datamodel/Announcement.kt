/*
 * Holds an announcement's image URL and link URL. Every parameter has a default, so Kotlin gives
 * Gson a no-argument constructor and missing keys stay empty strings.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Announcement (
    @Expose
    @SerializedName("url_image")
    var url_image: String? = "",
    @Expose
    @SerializedName("url_link")
    var url_link: String? = "")
