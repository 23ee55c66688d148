/*
 * Wraps a single nullable Firebase uid, which Gson serializes under the key firebaseUid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetMemberInterestedRequest(
        @SerializedName("firebaseUid")
        var firebaseUid: String?
)
