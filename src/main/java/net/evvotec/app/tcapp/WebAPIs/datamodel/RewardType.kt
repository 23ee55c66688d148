/*
 * Holds one reward type read from JSON: its id, Thai and English names and an image URL, each
 * taken from the key in its SerializedName.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RewardType(@Expose
                      @SerializedName("id_reward_type")
                      var reward_type_id :Int?,
    @Expose
    @SerializedName("name_reward_type_th")
    var reward_type_name_th :String?,
    @Expose
    @SerializedName("name_reward_type_en")
    var reward_type_name_en :String?,
    @Expose
    @SerializedName("url_image")
    var url_image : String?)
