/*
 * Request body that Gson serializes under the keys firebaseUid, stbs_default and dishs_default;
 * each field is nullable, so any may be left null.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class SetDefaultEquipmentRequest(
    @SerializedName("firebaseUid")
    var firebaseUid: String?,
    @SerializedName("stbs_default")
    var stbs_default: Int?,
    @SerializedName("dishs_default")
    var dishs_default: Int?
)
