/*
 * Gson maps "code" and the "data" array into a mutable ArrayList of FeedModel, and a missing key
 * or JSON null leaves that field null.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel

data class GetFeedResponse (
    @Expose
    @SerializedName("code")
    var code : Int?,
    @Expose
    @SerializedName("data")
    var data : ArrayList<FeedModel>?
)
