/*
 * Gson fills this holder from the JSON keys "code" and "data"; a missing key leaves null.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MemberInterestedResponse(
    @SerializedName("code") @Expose var msgCode: Int?,
    @SerializedName("data") @Expose var msgDesc: String?
)
