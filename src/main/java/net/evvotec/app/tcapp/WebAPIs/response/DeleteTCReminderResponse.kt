/*
 * Gson reads the "code" key of a delete reply into msgCode, and leaves it null if the key is
 * absent.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeleteTCReminderResponse(
    @Expose
    @SerializedName("code")
    var msgCode : Int?
)
