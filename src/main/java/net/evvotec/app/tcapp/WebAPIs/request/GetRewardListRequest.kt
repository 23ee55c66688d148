/*
 * Gson request body pairing the firebase uid with an integer reward_type; both may be null.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetRewardListRequest (
        @SerializedName("id_firebase_uid")
        var firebaseUid  : String?,

        @SerializedName("reward_type")
        var rewardType: Int?
 )
