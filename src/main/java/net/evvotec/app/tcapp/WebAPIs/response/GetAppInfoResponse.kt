/*
 * Gson reads the version strings under "android_version" and "ios_version" from the reply, and
 * each stays null when its key is absent.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetAppInfoResponse (
    @Expose
    @SerializedName("android_version")
    var android_version : String?,
    @Expose
    @SerializedName("ios_version")
    var ios_version : String?
)
