/*
 * Carries a nullable Firebase uid, which Gson maps to the JSON key firebaseUid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetMemberInfoRequest(
        @SerializedName("firebaseUid")
        var firebaseUid: String?
)
