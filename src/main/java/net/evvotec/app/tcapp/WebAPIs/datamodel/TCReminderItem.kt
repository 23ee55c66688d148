/*
 * Holds one reminder record as Gson reads it from or writes it to JSON: each property carries the
 * exact wire key in @SerializedName, so renaming a property does not change the JSON it maps to,
 * while editing a key string does. Every property is nullable, so a key missing from the payload
 * leaves that property null rather than failing the parse, and callers must null-check before use.
 */
package net.evvotec.app.tcapp.WebAPIs.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TCReminderItem (
    @Expose
    @SerializedName("id_reminder")
    var id_reminder: Int?,
    @Expose
    @SerializedName("url_image_program")
    var url_image_program: String?,
    @Expose
    @SerializedName("nam_program_th")
    var nam_program_th: String?,
    @Expose
    @SerializedName("desc_program_th")
    var desc_program_th: String?,
    @Expose
    @SerializedName("onair_desc")
    var onair_desc: String?,
    @Expose
    @SerializedName("url_image_channel")
    var url_image_channel: String?,
    @Expose
    @SerializedName("id_epg")
    var id_epg: Long?,
    @Expose
    @SerializedName("card_type")
    var card_type: String?,
    @Expose
    @SerializedName("json_data")
    var json_data: String?,
    @Expose
    @SerializedName("epg_image")
    var epg_image: String?,
    @Expose
    @SerializedName("nam_epg_th")
    var nam_epg_th: String?,
    @Expose
    @SerializedName("desc_epg_th")
    var desc_epg_th: String?,
    @Expose
    @SerializedName("epg_start")
    var epg_start: String?,
    @Expose
    @SerializedName("epg_stop")
    var epg_stop: String?,
    @Expose
    @SerializedName("epg_video_type")
    var epg_video_type: String?,
    @Expose
    @SerializedName("epg_video_url")
    var epg_video_url: String?,
    @Expose
    @SerializedName("url_live")
    var url_live: String?,
    @Expose
    @SerializedName("live_ep_flag")
    var live_ep_flag: Int?,
    @Expose
    @SerializedName("like_flag")
    var like_flag: Int?,
    @Expose
    @SerializedName("id_program")
    var id_program: Long?,
    @Expose
    @SerializedName("id_channel")
    var id_channel: Int?,
    @Expose
    @SerializedName("channel_image")
    var channel_image: String?,
    @Expose
    @SerializedName("nam_channel_th")
    var nam_channel_th: String?,
    @Expose
    @SerializedName("likes")
    var likes: Int?,
    @Expose
    @SerializedName("comments")
    var comments: Int?,
    @Expose
    @SerializedName("views")
    var views: Int?,
    @Expose
    @SerializedName("owner_id")
    var owner_id: Int?,
    @Expose
    @SerializedName("owner_name")
    var owner_name: String?,
    @Expose
    @SerializedName("owner_img")
    var owner_img: String?,
    @Expose
    @SerializedName("message")
    var message: String?,
    @Expose
    @SerializedName("community")
    var community: String?,
    @Expose
    @SerializedName("ondemand")
    var ondemand: Int?,
    @Expose
    @SerializedName("timeshift")
    var timeshift: Int?,
    @Expose
    @SerializedName("comment_off")
    var comment_off: Int?,
    @Expose
    @SerializedName("channel_pin")
    var channel_pin: Int?
)
