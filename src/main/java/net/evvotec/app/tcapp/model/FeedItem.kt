/*
 * Holds the data shown on one feed card, filled either with fixed defaults or by copying from a
 * FeedModel or an EpgModel. The getters marked @Bindable are exposed to data-binding layouts.
 * viewsText, likesText and the epg_image fallback are worked out from other fields on every read,
 * so they follow changes to views, likes and channel_image without being stored. toggleLike
 * changes the like flag and the like count together, and the companion object maps card type
 * strings to integer ids.
 */
package net.evvotec.app.tcapp.model

import android.databinding.Bindable

import net.evvotec.app.jarvis.models.EpgModel
import net.evvotec.app.tcapp.WebAPIs.datamodel.FeedModel
import net.evvotec.util.BaseModel
import net.evvotec.util.Utils

/**
 * Content model for a feed card
 */
open class FeedItem  : BaseModel{

    /**
     * With no primary constructor, each constructor body runs after the property initializers
     * below, so its assignments win. Here card_type becomes the topic type instead of null, and
     * most strings become empty instead of null.
     */
    constructor(){
        card_type = FeedItem.CARD_TYPE_TOPIC
        id_post = 0
        id_channel = 0
        id_program = 0
        id_epg = 0
        like_flag = 0
        live_ep_flag = 0
        comments = 0
        likes = 0
        views = 0
        topic_category = ""
        community = ""
        message = ""
        nam_epg_th = ""
        desc_epg_th = ""
        onair_desc = ""
        epg_start = ""
        epg_stop = ""
        owner_id = 0
        owner_name = ""
        owner_img = "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_PROJECT.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_STORAGE_TOKEN"
        epg_image = ""
        channel_image = ""

        latest_user_img = "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_PROJECT.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_STORAGE_TOKEN"
        latest_user_name = "Guest"
        latest_comment = ""
        latest_comment_time = ""

        url_live = ""
        epg_video_type = ""
        epg_video_url = ""

    }

    /**
     * Nullable numbers and flags from the server model are copied only when present, so a missing
     * value keeps the declared default of 0 or false and these fields never hold null. String
     * fields are copied straight across and may become null.
     */
    constructor(model: FeedModel) {
        model.id_post?.apply { id_post = this }
        model.id_channel?.apply { id_channel = this }
        model.id_program?.apply { id_program = this }
        model.id_epg?.apply { id_epg = this }
        topic_category = model.topic_category
        community = model.community
        card_type = model.card_type
        json_data = model.json_data

        channel_image = model.channel_image
        nam_channel_th = model.nam_channel_th

        epg_image = model.epg_image
        nam_epg_th = model.nam_epg_th
        desc_epg_th = model.desc_epg_th
        onair_desc = model.onair_desc
        epg_start = model.epg_start
        epg_stop = model.epg_stop
        epg_video_type = model.epg_video_type
        epg_video_url = model.epg_video_url
        url_live = model.url_live


        model.ondemand?.apply { ondemand = this }
        model.timeshift?.apply { timeshift = this }
        model.comment_off?.apply { comment_off = this }
        model.channel_pin?.apply { channel_pin = this }

        model.live_ep_flag?.apply { live_ep_flag = this }
        model.flag_reminder?.apply { flag_reminder = this }
        model.like_flag?.apply { like_flag = this }

        model.likes?.apply { likes = this }
        model.comments?.apply { comments = this }
        model.views?.apply { views = this }
        model.owner_id?.apply { owner_id = this }
        owner_name = model.owner_name
        owner_img = model.owner_img
        message = model.message

        latest_user_img = model.latest_user_img
        latest_user_name = model.latest_user_name
        latest_comment = model.latest_comment
        latest_comment_time = model.latest_comment_time
    }

    /**
     * Only flag_reminder is null-guarded in this copy. id_post, topic_category and the latest_*
     * fields are never assigned, so they keep their declared defaults of 0 or null.
     */
    constructor(model: EpgModel){
        id_channel = model.id_channel
        id_program = model.id_program
        id_epg = model.id_epg
        community = model.community
        card_type = model.card_type
        json_data = model.json_data

        channel_image = model.channel_image
        nam_channel_th = model.nam_channel_th
        epg_image = model.epg_image
        nam_epg_th = model.nam_epg_th
        desc_epg_th = model.desc_epg_th
        onair_desc = model.onair_desc
        epg_start = model.epg_start
        epg_stop = model.epg_stop

        epg_video_type = model.epg_video_type
        epg_video_url = model.epg_video_url
        url_live = model.url_live
        live_ep_flag = model.live_ep_flag
        model.flag_reminder?.apply { flag_reminder = this }
        like_flag = model.like_flag
        ondemand = model.ondemand
        timeshift = model.timeshift
        comment_off = model.comment_off
        channel_pin = model.channel_pin

        likes = model.likes
        comments = model.comments
        views = model.views
        owner_id = model.owner_id
        owner_name = model.owner_name
        owner_img = model.owner_img
        message = model.message
    }

    var id_post: Int = 0
    var id_channel: Int = 0
    var id_program: Long = 0
    var id_epg: Long = 0
    var like_flag: Int = 0
    var live_ep_flag: Int = 0

    var card_type: String? = null
    var json_data: String? = ""

    var comments: Int = 0
    @get:Bindable
    var likes: Int = 0
    @get:Bindable
    var views: Int = 0

    var topic_category: String? = null
    var community: String? = null
    var message: String? = null

    @get:Bindable
    var nam_epg_th: String? = null
    var desc_epg_th: String? = null

    @get:Bindable
    var onair_desc: String? = null
    var epg_start: String? = null
    var epg_stop: String? = null

    var owner_id: Int = 0
    var owner_name: String? = null
    var owner_img: String? = null

    // Falls back to the channel image when no episode image is set
    @get:Bindable
    var epg_image: String? = null
        get() {
            // Null and empty both trigger the fallback. For example, with epg_image "" and
            // channel_image set, every read returns channel_image while the stored field stays "".
            if(field.isNullOrEmpty()){
                return channel_image
            }
            return field
        }
    @get:Bindable
    var channel_image: String? = null

    var latest_user_img: String? = null
    var latest_user_name: String? = null
    var latest_comment: String? = null
    var latest_comment_time: String? = null

    var url_live: String? = null

    var epg_video_type: String? = null
    var epg_video_url: String? = null

    var nam_channel_th: String? = null

    @get:Bindable
    var flag_reminder: Boolean = false

    var ondemand: Int = 0
    var timeshift: Int = 0
    var comment_off: Int = 0
    var channel_pin: Int = 0

    /**
     * Worked out on each read by passing views through Utils.formatDecimal and placing the result
     * inside a fixed caption.
     */
    @get:Bindable
    val viewsText: String
        get() = "ดู ${Utils.formatDecimal(views)} ครั้ง"

    /**
     * Worked out on each read from likes, widened to Long for Utils.formatCount.
     */
    @get:Bindable
    val likesText: String
        get() = Utils.formatCount(likes.toLong())

    /**
     * Treats 0 as not liked and any other value as liked. For example, like_flag 0 with likes 5
     * becomes 1 and 6, and a second call returns it to 0 and 5. A nonzero flag such as 2 is also
     * reset to 0, and likes drops by one.
     */
    fun toggleLike(){
        if(like_flag == 0){
            like_flag = 1
            likes++
        }else {
            like_flag = 0
            likes--
        }
    }

    /**
     * Uses an exact, case-sensitive match, so a null or differently cased epg_video_type gives
     * false.
     */
    fun isVideoTypeYoutube(): Boolean{
        return epg_video_type == VIDEO_TYPE_YTUBE
    }

    companion object {
        const val TAG = "FeedItem"

        const val CARD_TYPE_TOPIC = "topic"

        const val CARD_TYPE_FRIEND = "friend"
        const val CARD_TYPE_ADS = "advertise"
        const val CARD_TYPE_COMMUNITY = "community"
        const val CARD_TYPE_ADS_LIST = "advertise_list"
        const val CARD_TYPE_ADS_INMOBI = "inmobi"

        const val CARD_TYPE_ID_TOPIC = 1
        const val CARD_TYPE_ID_STORY = 2
        const val CARD_TYPE_ID_COMMUNITY = 3
        const val CARD_TYPE_ID_ADS = 4
        const val CARD_TYPE_ID_ADS_LIST = 5
        const val CARD_TYPE_ID_FRIEND = 7
        const val CARD_TYPE_ID_ADS_INMOBI = 8

        const val CARD_TYPE_REWARD = "reward"
        const val CARD_TYPE_ID_REWARD = 6

        /**
         * Matching is exact, and any string not listed falls back to the topic id. For example,
         * "reward" gives 6, while "video" or "Topic" gives 1. Each listed type has its own id from
         * 1 to 8.
         */
        fun getCardTypeId(cardType: String): Int {
            when (cardType) {
                CARD_TYPE_TOPIC -> return CARD_TYPE_ID_TOPIC
                CARD_TYPE_STORY -> return CARD_TYPE_ID_STORY
                CARD_TYPE_COMMUNITY -> return CARD_TYPE_ID_COMMUNITY
                CARD_TYPE_ADS -> return CARD_TYPE_ID_ADS
                CARD_TYPE_ADS_LIST -> return CARD_TYPE_ID_ADS_LIST
                CARD_TYPE_REWARD -> return CARD_TYPE_ID_REWARD
                CARD_TYPE_FRIEND -> return CARD_TYPE_ID_FRIEND
                CARD_TYPE_ADS_INMOBI -> return  CARD_TYPE_ID_ADS_INMOBI
                else -> return CARD_TYPE_ID_TOPIC
            }
        }

        const val CARD_TYPE_STORY = "story"

        const val VIDEO_TYPE_YTUBE = "YTUBE"
    }

}
