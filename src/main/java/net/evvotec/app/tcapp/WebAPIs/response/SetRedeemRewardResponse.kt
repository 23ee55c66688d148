/*
 * Gson fills code and data from the same-named JSON keys; either is null when absent.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetRedeemRewardResponse(
    @SerializedName("code")@Expose var code:Int?,
    @SerializedName("data")@Expose var data:String?
)
