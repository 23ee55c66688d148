/*
 * Gson request body pairing a Firebase uid with a reward id and a point count.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * The annotations map firebaseUid and rewardId to JSON keys with different names.
 */
data class SetRedeemRewardRequest (
    @SerializedName("id_firebase_uid")
    var firebaseUid:String?,

    @SerializedName("id_reward")
    var rewardId:Int?,

    @SerializedName("reward_point")
    var rewardPoint:Int?
)
