/*
 * Holds a member profile read by Gson, with some JSON keys mapped to camelCase properties, and
 * decides whether it is complete enough for shipment. The instance check passes the name, address
 * and phone fields to the companion check. That check requires each field to be non-empty and then
 * tests the cleaned length of the phone number.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Member (
    @SerializedName("firebaseUid")
    @Expose
    var firebaseUid:String?,
    @SerializedName("first_name")
    @Expose
    var firstName:String?,
    @SerializedName("last_name")
    @Expose
    var lastName:String?,
    @SerializedName("dsp_name")
    @Expose
    var dspName:String?,
    @SerializedName("photo_uri")
    @Expose
    var photoUri:String?,
    @SerializedName("email")
    @Expose
    var email:String?,
    @SerializedName("flg_gender")
    @Expose
    var flgGender:String?,
    @SerializedName("dte_birth")
    @Expose
    var birthDate:String?,
    @SerializedName("idcard")
    @Expose
    var idCard:String?,
    @SerializedName("phone_no")
    @Expose
    var phoneNo:String?,
    @SerializedName("zip")
    @Expose
    var zip:String?,
    @SerializedName("district")
    @Expose
    var district:String?,
    @SerializedName("city")
    @Expose
    var city:String?,
    @SerializedName("province")
    @Expose
    var province:String?,
    @SerializedName("contact_address")
    @Expose
    var contactAddress:String?,
    @SerializedName("date_create")
    @Expose
    var createDate:String?
) {
    fun isRequireShipmentOK() : Boolean {
        return isRequireShipmentOK(firstName, lastName, contactAddress, province, city, district, zip, phoneNo)
    }
    companion object {

        /**
         * Returns false at the first null or empty field, in parameter order; the phone format is
         * checked only when all eight fields are present.
         */
        fun isRequireShipmentOK(firstName: String?,
                                lastName: String?,
                                contactAddress: String?,
                                province: String?,
                                city: String?,
                                district: String?,
                                zip: String?,
                                phoneNo: String?): Boolean {
            if (firstName.isNullOrEmpty()) return false
            if (lastName.isNullOrEmpty()) return false
            if (contactAddress.isNullOrEmpty()) return false
            if (province.isNullOrEmpty()) return false
            if (city.isNullOrEmpty()) return false
            if (district.isNullOrEmpty()) return false
            if (zip.isNullOrEmpty()) return false
            if (phoneNo.isNullOrEmpty()) return false
            if (!isValidPhoneNumber(phoneNo!!)) return false
            return true
        }

        // Strips separators and the +66 country code before checking the length
        private fun isValidPhoneNumber(phone: String): Boolean {
            // Example: "+66-81-234-5678" loses its dashes to "+66812345678", and the country code
            // becomes "0", giving "0812345678"; inner spaces are kept and count toward the length.
            val phoneNo = phone.trim { it <= ' ' }.replace("-", "").replace("+66", "0").replace("+", "")
                .replace("(", "").replace(")", "")
            // Numbers starting with 08 need at least 10 characters, while others pass at 9, so
            // "021234567" passes and "081234567" fails.
            if (phoneNo.startsWith("08") && phoneNo.length < 10) return false
            return phoneNo.length >= 9
        }
    }
}
