/*
 * Holds one reminder record as Gson reads it from JSON and writes it back. Each property is bound
 * to its JSON key by @SerializedName, so renaming a property leaves the mapping unchanged. @Expose
 * keeps the property in the output when Gson is built to exclude unannotated fields. The class
 * only stores values and converts none of them.
 */
package net.evvotec.app.jarvis.reminder

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All 35 properties are nullable vars with no defaults, so any key absent from the JSON reads as
 * null and callers must check before use. Flags such as live_ep_flag and ondemand are plain Int?
 * with no range checks, and epg_start, epg_stop and json_data stay unparsed strings. As a data
 * class, equals, hashCode and copy cover every field, so two reminders differing only in likes are
 * not equal.
 */
data class ReminderItem(

     @SerializedName("id_reminder")
    @Expose
     var id_reminder: Int?,

    @SerializedName("url_image_program")
    @Expose
     var url_image_program: String?,

    @SerializedName("nam_program_th")
    @Expose
     var nam_program_th: String?,

    @SerializedName("desc_program_th")
    @Expose
     var desc_program_th: String?,

    @SerializedName("onair_desc")
    @Expose
     var onair_desc: String?,

    @SerializedName("url_image_channel")
    @Expose
     var url_image_channel: String?,

    @SerializedName("id_epg")
    @Expose
     var id_epg: Long?,

    @SerializedName("card_type")
    @Expose
     var card_type: String?,

    @SerializedName("json_data")
    @Expose
     var json_data: String?,

    @SerializedName("epg_image")
    @Expose
     var epg_image: String?,

    @SerializedName("nam_epg_th")
    @Expose
     var nam_epg_th: String?,

    @SerializedName("desc_epg_th")
    @Expose
     var desc_epg_th: String?,

    @SerializedName("epg_start")
    @Expose
     var epg_start: String?,

    @SerializedName("epg_stop")
    @Expose
     var epg_stop: String?,

    @SerializedName("epg_video_type")
    @Expose
     var epg_video_type: String?,

    @SerializedName("epg_video_url")
    @Expose
     var epg_video_url: String?,

    @SerializedName("url_live")
    @Expose
     var url_live: String?,

    @SerializedName("live_ep_flag")
    @Expose
     var live_ep_flag: Int?,

    @SerializedName("like_flag")
    @Expose
     var like_flag: Int?,

    @SerializedName("id_program")
    @Expose
     var id_program: Int?,

    @SerializedName("id_channel")
    @Expose
     var id_channel: Int?,

    @SerializedName("channel_image")
    @Expose
     var channel_image: String?,

    @SerializedName("nam_channel_th")
    @Expose
     var nam_channel_th: String?,

    @SerializedName("likes")
    @Expose
     var likes: Int?,

    @SerializedName("comments")
    @Expose
     var comments: Int?,

    @SerializedName("views")
    @Expose
     var views: Int?,

    @SerializedName("owner_id")
    @Expose
     var owner_id: Int?,

    @SerializedName("owner_name")
    @Expose
     var owner_name: String?,

    @SerializedName("owner_img")
    @Expose
     var owner_img: String?,

    @SerializedName("message")
    @Expose
     var message: String?,

    @SerializedName("community")
    @Expose
     var community: String?,

    @SerializedName("ondemand")
    @Expose
     var ondemand: Int?,

    @SerializedName("timeshift")
    @Expose
     var timeshift: Int?,

    @SerializedName("comment_off")
    @Expose
     var comment_off: Int?,

    @SerializedName("channel_pin")
    @Expose
     var channel_pin: Int?
)
