/*
 * Describes a program type or community as sent by the API, with Gson filling each field by its
 * JSON name. fromHashMap offers a second way to fill an existing instance from a loosely typed
 * map. It overwrites only the keys present and returns the same instance.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is a var that fromHashMap changes in place. The generated equals and hashCode use
 * all ten fields, so mutating an instance held in a hash-based collection breaks lookups.
 */
data class ProgramType(
        @Expose
        @SerializedName("program_type_id")
        var program_type_id: Int? = 0,
        @Expose
        @SerializedName("program_type_name_th")
        var program_type_name_th: String? = "",
        @Expose
        @SerializedName("program_type_name_en")
        var program_type_name_en: String? = "",
        @Expose
        @SerializedName("selected")
        var selected: String? = "",

        @Expose
        @SerializedName("community_name")
        var community_name: String? = "",
        @Expose
        @SerializedName("url_image")
        var url_image: String? = "",
        @Expose
        @SerializedName("cod_color")
        var cod_color: String? = "",
        @Expose
        @SerializedName("member_count")
        var member_count: Int = 0,
        @Expose
        @SerializedName("joined_flag")
        var joined_flag: Int = 0,
        @Expose
        @SerializedName("member_avatar_urls")
        var member_avatar_urls: ArrayList<String> = arrayListOf()

) {

    public fun fromHashMap(hashMap: HashMap<String, Any>): ProgramType {
        // Numbers are read through their text: a value printing as 12 sets 12. One printing as
        // 12.0 or blank throws NumberFormatException, and the remaining assignments do not run.
        hashMap.get("program_type_id")?.let { program_type_id = Integer.parseInt(it.toString()) }
        hashMap.get("program_type_name_th")?.let { program_type_name_th = it.toString() }
        hashMap.get("program_type_name_en")?.let { program_type_name_en = it.toString() }
        hashMap.get("selected")?.let { selected = it.toString() }
        hashMap.get("community_name")?.let { community_name = it.toString() }
        hashMap.get("url_image")?.let { url_image = it.toString() }
        hashMap.get("cod_color")?.let { cod_color = it.toString() }
        hashMap.get("member_count")?.let { member_count = Integer.parseInt(it.toString()) }
        hashMap.get("joined_flag")?.let { joined_flag = Integer.parseInt(it.toString()) }
        // The value must already be an ArrayList. It is cast, not copied, so the map and this
        // object share one list; any other type throws ClassCastException.
        hashMap.get("member_avatar_urls")?.let { member_avatar_urls = it as ArrayList<String>}
        // Returns the receiver itself, already mutated, rather than a new instance.
        return this
    }
}
