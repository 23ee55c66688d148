/*
 * Gson reads the key "flag"; if it is absent, flag stays null, not false.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetLikeResponse(
    @SerializedName("flag")@Expose
    var flag : Boolean?
)
