/*
 * Gson maps the reply's "msgCode" and "msgText" keys onto these nullable fields, and a missing key
 * stays null.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddMemberInterestedResponse(
    @Expose
    @SerializedName("msgCode")
    var msgCode : Int?,
    @Expose
    @SerializedName("msgText")
    var msgText : String?
)
