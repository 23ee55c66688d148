/*
 * Holds one dish parsed by Gson, each field bound to its JSON key; all fields are nullable, so an
 * absent key stays null.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Dish (
    @SerializedName("dish_id")
    @Expose
    var dish_id:Int?,
    @SerializedName("dish_name")
    @Expose
    var dish_name:String?,
    @SerializedName("url_image")
    @Expose
    var url_image:String?,
    @SerializedName("flg_default")
    @Expose
    var flg_default:Int?,
    @SerializedName("is_checked")
    @Expose
    var is_checked:Int?
)
