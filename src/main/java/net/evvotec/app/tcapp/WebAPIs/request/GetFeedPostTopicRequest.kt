/*
 * Pairs a required Int post id with an optional Firebase uid, under Gson's snake_case keys post_id
 * and id_firebase_uid.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetFeedPostTopicRequest (
        @SerializedName("post_id")
        var postId: Int,
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
