/*
 * Describes one reward as read from JSON, with Gson annotations binding each property to its key
 * and a nested enum giving typed access to the integer reward type.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing key keeps 0, an empty string or Gift rather than
 * null; likes and flagLike carry no annotations.
 */
data class Reward(
        @SerializedName("id_reward")
        @Expose
        var rewardId: Int? = 0,

        @SerializedName("name_reward")
        @Expose
        var rewardName: String? = "",

        @SerializedName("detail_reward")
        @Expose
        var rewardDetail: String? = "",

        @SerializedName("url_image")
        @Expose
        var imageUrl: String? = "",

        @SerializedName("condition")
        @Expose
        var condition: String? = "",

        @SerializedName("point")
        @Expose
        var point: Int? = 0,

        @SerializedName("price")
        @Expose
        var price: Int? = 0,

        @SerializedName("quantity")
        @Expose
        var quantity: Int? = 0,

        @SerializedName("flg_pin")
        @Expose
        var flagPin: Int? = 0,

        @SerializedName("dtm_redeem_from")
        @Expose
        var dtmRedeemFrom: String? = "",

        @SerializedName("dtm_redeem_to")
        @Expose
        var dtmRedeemTo: String? = "",

        @SerializedName("flg_redeem")
        @Expose
        var flagRedeem: Int? = 0,

        @SerializedName("type_reward")
        @Expose
        var rewardType: Int? = RewardType.Gift.value,

        @SerializedName("expire_sec")
        @Expose
        var expireSec: Int? = 0,

        var likes: Int = 0,
        var flagLike: Int = 0
) {
    /**
     * Each constant carries the integer code stored in rewardType, and Unknown stands for any code
     * not listed.
     */
    enum class RewardType(val value: Int){
        Unknown(-1),
        Gift(0),
        Coupon(1),
        Ticket(2)
    }
    /**
     * Compares rewardType against each constant's value, so 1 gives Coupon, while null, 5 or -1
     * all fall to the else branch and give Unknown.
     */
    fun getEnumRewardType(): RewardType{
        return when(this.rewardType) {
            RewardType.Gift.value -> RewardType.Gift
            RewardType.Coupon.value -> RewardType.Coupon
            RewardType.Ticket.value -> RewardType.Ticket
            else -> RewardType.Unknown
        }
    }
}
