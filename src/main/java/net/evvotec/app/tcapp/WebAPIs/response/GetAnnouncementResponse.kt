/*
 * Gson maps "code" and the "data" array of the reply into a status and an ArrayList of
 * Announcement items, with null for any key that is missing.
 */
package net.evvotec.app.tcapp.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.tcapp.WebAPIs.datamodel.Announcement

data class GetAnnouncementResponse (
    @Expose
    @SerializedName("code")
    var code : Int?,
    @Expose
    @SerializedName("data")
    var data : ArrayList<Announcement>?
)
