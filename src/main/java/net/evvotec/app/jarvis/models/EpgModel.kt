/*
 * Holds one programme-guide entry as mutable properties that Gson fills from the JSON keys named
 * in each SerializedName. Expose only takes effect when the Gson instance is built to skip fields
 * without it. The data property copies the thirty JSON-backed fields to and from an
 * EpgDataPojo.EpgData. programName and the two flags exist only here and are set by the second
 * constructor. The Parcel annotation pairs the class with the wrapper in EpgModelParcelable, which
 * carries all thirty-three fields, those three included, through an Android Parcel.
 */
package net.evvotec.app.jarvis.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.parceler.Parcel

@Parcel
class EpgModel {

    @Expose
    @SerializedName("id_epg")
    var id_epg: Long = 0

    @Expose
    @SerializedName("card_type")
    var card_type: String? = ""

    @Expose
    @SerializedName("json_data")
    var json_data: String? = ""

    // Falls back to the channel image when no usable EPG image is set
    @Expose
    @SerializedName("epg_image")
    var epg_image: String? = ""
        get() = if (field.isNullOrEmpty() || field == "null") channel_image else field

    @Expose
    @SerializedName("nam_epg_th")
    var nam_epg_th: String? = ""

    @Expose
    @SerializedName("desc_epg_th")
    var desc_epg_th: String? = ""

    @Expose
    @SerializedName("epg_start")
    var epg_start: String? = ""

    @Expose
    @SerializedName("epg_stop")
    var epg_stop: String? = ""

    @Expose
    @SerializedName("epg_video_type")
    var epg_video_type: String? = ""

    @Expose
    @SerializedName("epg_video_url")
    var epg_video_url: String? = ""

    @Expose
    @SerializedName("url_live")
    var url_live: String? = ""

    @Expose
    @SerializedName("live_ep_flag")
    var live_ep_flag: Int = 0

    @Expose
    @SerializedName("ondemand")
    var ondemand: Int = 0

    @Expose
    @SerializedName("timeshift")
    var timeshift: Int = 0

    @Expose
    @SerializedName("comment_off")
    var comment_off: Int = 0

    @Expose
    @SerializedName("channel_pin")
    var channel_pin: Int = 0

    @Expose
    @SerializedName("like_flag")
    var like_flag: Int = 0

    @Expose
    @SerializedName("id_program")
    var id_program: Long = 0

    @Expose
    @SerializedName("id_channel")
    var id_channel: Int = 0

    @Expose
    @SerializedName("channel_image")
    var channel_image: String? = ""

    @Expose
    @SerializedName("nam_channel_th")
    var nam_channel_th: String? = ""

    @Expose
    @SerializedName("likes")
    var likes: Int = 0

    @Expose
    @SerializedName("comments")
    var comments: Int = 0

    @Expose
    @SerializedName("views")
    var views: Int = 0

    @Expose
    @SerializedName("owner_id")
    var owner_id: Int = 0

    @Expose
    @SerializedName("owner_name")
    var owner_name: String? = ""

    @Expose
    @SerializedName("owner_img")
    var owner_img: String? = ""

    @Expose
    @SerializedName("message")
    var message: String? = ""

    @Expose
    @SerializedName("community")
    var community: String? = ""

    @Expose
    @SerializedName("onair_desc")
    var onair_desc: String? = ""

    // Copies the fields to and from an EpgDataPojo.EpgData
    var data: EpgDataPojo.EpgData
        get() = EpgDataPojo().epgData.let {
            it.id_epg = this.id_epg
            it.card_type = this.card_type
            it.json_data = this.json_data
            // This reads through the epg_image getter, so the fallback applies to the copy: with
            // epg_image "null" and channel_image "c.png", the copy gets "c.png".
            it.epg_image = this.epg_image
            it.nam_epg_th = this.nam_epg_th
            it.desc_epg_th = this.desc_epg_th
            it.epg_start = this.epg_start
            it.epg_stop = this.epg_stop
            it.epg_video_type = this.epg_video_type
            it.epg_video_url = this.epg_video_url
            it.url_live = this.url_live
            it.live_ep_flag = this.live_ep_flag
            it.ondemand = this.ondemand
            it.timeshift = this.timeshift
            it.comment_off = this.comment_off
            it.channel_pin = this.channel_pin
            it.like_flag = this.like_flag
            // The copy holds the program id as an Int. toInt keeps only the low 32 bits, so ids
            // within Int range pass unchanged and larger ones do not; the setter widens the value
            // back with toLong.
            it.id_program = this.id_program.toInt()
            it.id_channel = this.id_channel
            it.channel_image = this.channel_image
            it.nam_channel_th = this.nam_channel_th
            it.likes = this.likes
            it.comments = this.comments
            it.views = this.views
            it.owner_id = this.owner_id
            it.owner_name = this.owner_name
            it.owner_img = this.owner_img
            it.message = this.message
            it.community = this.community
            it.onair_desc = this.onair_desc
            // Each read of data builds a new EpgDataPojo and fills it. Changing the returned
            // object leaves this model untouched unless the object is assigned back through the
            // setter.
            it
        }
        set(value) {
            // The setter overwrites every JSON-backed field from value, including nulls.
            // programName, flag_recommend and flag_reminder are outside the copy and keep their
            // current values.
            this.id_epg = value.id_epg
            this.card_type = value.card_type
            this.json_data = value.json_data
            // The incoming image is stored as-is. The fallback is applied only on later reads of
            // epg_image and uses the channel_image assigned a few lines below.
            this.epg_image = value.epg_image
            this.nam_epg_th = value.nam_epg_th
            this.desc_epg_th = value.desc_epg_th
            this.epg_start = value.epg_start
            this.epg_stop = value.epg_stop
            this.epg_video_type = value.epg_video_type
            this.epg_video_url = value.epg_video_url
            this.url_live = value.url_live
            this.live_ep_flag = value.live_ep_flag
            this.like_flag = value.like_flag
            this.id_program = value.id_program.toLong()
            this.id_channel = value.id_channel
            this.channel_image = value.channel_image
            this.nam_channel_th = value.nam_channel_th
            this.likes = value.likes
            this.comments = value.comments
            this.views = value.views
            this.owner_id = value.owner_id
            this.owner_name = value.owner_name
            this.owner_img = value.owner_img
            this.message = value.message
            this.community = value.community
            this.ondemand = value.ondemand
            this.timeshift = value.timeshift
            this.comment_off = value.comment_off
            this.channel_pin = value.channel_pin
            this.onair_desc = value.onair_desc
        }

    /**
     * These three have no Expose or SerializedName. A Gson instance that requires Expose skips
     * them; they are filled by the second constructor and carried by the parcel wrapper.
     */
    var programName: String? = ""
    /**
     * The Booleans are nullable, and the parcel wrapper keeps null distinct from false with a
     * separate marker int.
     */
    var flag_recommend: Boolean? = false
    var flag_reminder: Boolean? = false

    /**
     * The parcel wrapper's read calls this empty constructor, then sets every field by name.
     */
    constructor()

    /**
     * This builds a schedule-only entry from an id, a name, start and stop strings and two flags.
     * The Int id is widened to Long, and every other field keeps its default of 0 or an empty
     * string.
     */
    constructor(programId: Int, programName: String, startDateTime: String, stopDateTime: String, flag_recommend: Boolean?, flag_reminder: Boolean?) {
        id_program = programId.toLong()
        this.programName = programName
        epg_start = startDateTime
        epg_stop = stopDateTime
        this.flag_recommend = flag_recommend
        this.flag_reminder = flag_reminder
    }

}
