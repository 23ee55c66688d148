/*
 * Gson maps the "code" and "data" keys of the reply; here data is a List of FeedModel, so Kotlin
 * callers see it as read-only.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel

data class GetFeedPostTopicResponse (
    @Expose
    @SerializedName("code")
    var code : Int?,
    @Expose
    @SerializedName("data")
    var data : List<FeedModel>?
)
