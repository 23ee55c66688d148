/*
 * Gson-mapped reply to a feed request, pairing a numeric code with a nullable list of FeedModel
 * entries.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel

data class getFeedEpgResponse (
    @Expose
    @SerializedName("code")
    var code: Int?,

    @Expose
    @SerializedName("data")
    var data: List<FeedModel>?
)
