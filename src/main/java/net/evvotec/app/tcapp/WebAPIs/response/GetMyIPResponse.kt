/*
 * Holds the single ip string read from a JSON object's ip key.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetMyIPResponse (
    @Expose
    @SerializedName("ip")
    var ip:String?
)
