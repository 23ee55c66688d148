/*
 * Carries a nullable Long EPG id and a nullable Int comment id, serialized as id_epg and
 * epg_comment_id.
 */
package net.evvotec.app.tcapp.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetProgramCommentRequest (
        @SerializedName("id_epg")
        var epgId: Long?,
        @SerializedName("epg_comment_id")
        var epgCommentId: Int?
)
