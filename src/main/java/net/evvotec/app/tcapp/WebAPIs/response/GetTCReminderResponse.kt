/*
 * Gson maps the JSON keys "code" and "data" into this holder, so the Kotlin field msgDesc carries
 * the reminder list.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import net.evvotec.app.tcapp.WebAPIs.datamodel.TCReminderItem

data class GetTCReminderResponse(
    @SerializedName("code")@Expose var msgCode : Int?,
    @SerializedName("data")@Expose var msgDesc : ArrayList<TCReminderItem>?)
