/*
 * Request body that Gson serializes to send the brands, stbs and dishs as lists of integer ids,
 * plus one default id each for stbs and dishs.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every field is nullable, and the default ids are separate values: nothing in this class requires
 * them to appear in the matching stbs or dishs list.
 */
data class SetMemberEquipmentRequest(
    @SerializedName("firebaseUid")
    var firebaseUid: String?,
    @SerializedName("brands")
    var brands: ArrayList<Int>?,
    @SerializedName("stbs")
    var stbs: ArrayList<Int>?,
    @SerializedName("stbs_default")
    var stbs_default: Int?,
    @SerializedName("dishs")
    var dishs: ArrayList<Int>?,
    @SerializedName("dishs_default")
    var dishs_default: Int?
)
