/*
 * Every field is an optional string that Gson writes under its annotated key, so a caller sets
 * only the fields it wants to send.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * Gson body for saving a member's profile, filled through its setters; the keys are those of
 * SetMemberRequest, and a field left null is left out of the JSON.
 */
class SetMemberInfoRequest {
    /**
     * The uid key is camelCase while the rest are snake_case, and each key must match the server's
     * spelling exactly.
     */
    @SerializedName("firebaseUid")
    var firebaseUid: String? = null
    @SerializedName("first_name")
    var firstName: String? = null
    @SerializedName("last_name")
    var lastName: String? = null
    @SerializedName("dsp_name")
    var dspName: String? = null
    @SerializedName("photo_uri")
    var photoUri: String? = null
    @SerializedName("flg_gender")
    var flgGender: String? = null
    /**
     * Birth date, gender flag, ID card and zip all travel as text, in whatever format the caller
     * puts in.
     */
    @SerializedName("dte_birth")
    var dteBirth: String? = null
    @SerializedName("idcard")
    var idcard: String? = null
    @SerializedName("phone_no")
    var phoneNo: String? = null
    @SerializedName("zip")
    var zip: String? = null
    @SerializedName("district")
    var district: String? = null
    @SerializedName("city")
    var city: String? = null
    @SerializedName("province")
    var province: String? = null
    @SerializedName("contact_address")
    var contactAddress: String? = null
}
