/*
 * Holds one STB entry parsed from JSON, each nullable property filled from the key in its
 * SerializedName.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class STB(
    @Expose
    @SerializedName("stb_id")
    var stb_id :Int?,
    @Expose
    @SerializedName("stb_name")
    var stb_name :String?,
    @Expose
    @SerializedName("stb_type")
    var stb_type :String?,
    @Expose
    @SerializedName("url_image")
    var url_image :String?,
    @Expose
    @SerializedName("flg_default")
    var flg_default :Int?,
    @Expose
    @SerializedName("is_checked")
    var is_checked :Int?
)
