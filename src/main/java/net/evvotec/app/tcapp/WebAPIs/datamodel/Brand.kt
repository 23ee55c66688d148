/*
 * Describes a brand parsed from JSON: its id, name and image URL, plus the list of STB objects
 * nested under the "stbs" key.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * is_checked is a nullable Int rather than a Boolean, so it holds whatever number the JSON sends.
 */
data class Brand(
    @Expose
    @SerializedName("brand_id")
    var brand_id: Int?,

    @Expose
    @SerializedName("brand_name")
    var brand_name: String?,

    @Expose
    @SerializedName("stbs")
    var stbs:ArrayList<STB>?,

    @Expose
    @SerializedName("url_image")
    var url_image:String?,

    @Expose
    @SerializedName("is_checked")
    var is_checked : Int?
)
