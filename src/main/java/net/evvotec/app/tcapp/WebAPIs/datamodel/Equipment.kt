/*
 * Holds the brand and dish lists read by Gson; either list stays null if its key is absent.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Equipment(
    @SerializedName("brands")
    @Expose
    var brands : ArrayList<Brand>?,
    @SerializedName("dishs")
    @Expose
    var dishs : ArrayList<Dish>?
)
