/*
 * Holds one feed entry as it is read from or written to JSON by Gson, with one property per JSON
 * key. Each property is bound to its key by @SerializedName, so a Kotlin name can be changed
 * without breaking parsing as long as the annotation stays the same. @Expose marks every field, so
 * no field is dropped if Gson is built to keep only exposed fields. The class has no behaviour of
 * its own; all logic that reads these values lives elsewhere.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can call it, which means a key missing from the JSON keeps its default of 0, an empty string or
 * false. A key sent as an explicit JSON null still sets the property to null, which is why every
 * type is nullable and readers must handle null. Being a data class, equals, hashCode, copy and
 * toString cover all of these mutable properties.
 */
data class FeedModel (

        @Expose
        @SerializedName("id_post")
        var id_post: Int? = 0,

        @Expose
        @SerializedName("id_epg")
        var id_epg: Long? = 0,

        @Expose
        @SerializedName("card_type")
        var card_type: String? = "",

        @Expose
        @SerializedName("json_data")
        var json_data:String? = "",

        @Expose
        @SerializedName("epg_image")
        var epg_image: String? = "",

        @Expose
        @SerializedName("nam_epg_th")
        var nam_epg_th: String? = "",

        @Expose
        @SerializedName("desc_epg_th")
        var desc_epg_th:String? = "",

        @Expose
        @SerializedName("epg_start")
        var epg_start: String? = "",

        @Expose
        @SerializedName("epg_stop")
        var epg_stop: String? = "",

        @Expose
        @SerializedName("epg_video_type")
        var epg_video_type: String? = "",

        @Expose
        @SerializedName("epg_video_url")
        var epg_video_url: String? = "",

        @Expose
        @SerializedName("url_live")
        var url_live:String? = "",

        @Expose
        @SerializedName("live_ep_flag")
        var live_ep_flag: Int? = 0,

        @Expose
        @SerializedName("ondemand")
        var ondemand: Int? = 0,

        @Expose
        @SerializedName("timeshift")
        var timeshift: Int? = 0,

        @Expose
        @SerializedName("comment_off")
        var comment_off:Int? = 0,

        @Expose
        @SerializedName("channel_pin")
        var channel_pin:Int? = 0,

        @Expose
        @SerializedName("topic_category")
        var topic_category: String? = "",

        @Expose
        @SerializedName("onair_desc")
        var onair_desc:String? = "",

        @Expose
        @SerializedName("flag_reminder")
        var flag_reminder:Boolean? = false,

        @Expose
        @SerializedName("latest_user_img")
        var latest_user_img: String? = "",

        @Expose
        @SerializedName("latest_user_name")
        var latest_user_name: String? = "",

        @Expose
        @SerializedName("latest_comment")
        var latest_comment: String? = "",

        @Expose
        @SerializedName("latest_comment_time")
        var latest_comment_time: String? = "",

        @Expose
        @SerializedName("like_flag")
        var like_flag: Int? = 0,

        @Expose
        @SerializedName("id_program")
        var id_program: Long? = 0,

        @Expose
        @SerializedName("id_channel")
        var id_channel: Int? = 0,

        @Expose
        @SerializedName("channel_image")
        var channel_image: String? = "",

        @Expose
        @SerializedName("nam_channel_th")
        var nam_channel_th:String? = "",

        @Expose
        @SerializedName("likes")
        var likes: Int? = 0,

        @Expose
        @SerializedName("comments")
        var comments: Int? = 0,

        @Expose
        @SerializedName("views")
        var views: Int? = 0,

        @Expose
        @SerializedName("owner_id")
        var owner_id:Int? = 0,

        @Expose
        @SerializedName("owner_name")
        var owner_name:String? = "",

        @Expose
        @SerializedName("owner_img")
        var owner_img: String? = "",

        @Expose
        @SerializedName("message")
        var message:String? = "",

        @Expose
        @SerializedName("community")
        var community:String? = ""

)
