/*
 * Holds one entry of a user's reward redemption history as read from JSON, with each property
 * bound to its snake_case key by SerializedName.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * No property has a default, so a key absent from the JSON leaves that property null and callers
 * must check it first.
 */
data class RedeemHistory(
        @SerializedName("id_reward")
        @Expose
        var rewardId: Int?,

        @SerializedName("name_reward")
        @Expose
        var rewardName: String?,

        @SerializedName("detail_reward")
        @Expose
        var detailReward: String?,

        @SerializedName("url_image")
        @Expose
        var urlImage: String?,

        @SerializedName("redeem_dtm")
        @Expose
        var redeemDtm: String?,

        @SerializedName("point")
        @Expose
        var point: Int?,

        @SerializedName("name_status")
        @Expose
        var nameStatus: String?
)
