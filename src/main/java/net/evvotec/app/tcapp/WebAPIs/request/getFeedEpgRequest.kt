/*
 * Gson body carrying one id, serialized under the key id_epg rather than postId.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class getFeedEpgRequest (

    @SerializedName("id_epg")
    var postId : String?
)
