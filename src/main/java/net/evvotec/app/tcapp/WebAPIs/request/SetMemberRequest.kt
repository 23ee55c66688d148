/*
 * Holds member data as nullable strings: names, display name, photo URI, gender flag, birth date,
 * ID card, phone and address parts. Gson serializes it as a request body, and each annotation
 * fixes the JSON key sent.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * Every property is a mutable, nullable var, so callers can fill fields after construction. Under
 * Gson's default settings, null properties are left out of the JSON rather than sent as null.
 */
data class SetMemberRequest (

    @SerializedName("firebaseUid")
    var firebaseUid : String?,

    @SerializedName("first_name")
    var first_name : String?,

    @SerializedName("last_name")
    var last_name : String?,

    @SerializedName("dsp_name")
    var dsp_name:String?,

    @SerializedName("photo_uri")
    var photo_uri:String?,

    @SerializedName("flg_gender")
    var flg_gender:String?,

    @SerializedName("dte_birth")
    var dte_birth:String?,

    @SerializedName("idcard")
    var idcard:String?,

    @SerializedName("phone_no")
    var phone_no:String?,

    @SerializedName("zip")
    var zip:String?,

    @SerializedName("district")
    var district:String?,
    @SerializedName("city")
    var city:String?,
    @SerializedName("province")
    var province:String?,
    @SerializedName("contact_address")
    var contact_address:String?
)
