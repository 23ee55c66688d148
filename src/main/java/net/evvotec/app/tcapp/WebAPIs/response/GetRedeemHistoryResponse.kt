/*
 * Holds a JSON reply parsed by Gson: a numeric code and, under data, a list of RedeemHistory
 * entries.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.tcapp.WebAPIs.datamodel.RedeemHistory

data class GetRedeemHistoryResponse (
    @Expose
    @SerializedName("code")
    var code:Int?,

    @Expose
    @SerializedName("data")
    var data: ArrayList<RedeemHistory>?
)
