/*
 * Maps one reminder or programme-guide entry to and from JSON with Gson, each field bound to its
 * JSON key by @SerializedName and marked with @Expose. An instance is filled in one of three ways:
 * Gson fills it through the no-argument constructor, the six-argument constructor sets the
 * programme and time fields, or setData copies the shared fields from an EpgDataPojo.EpgData. The
 * fields are public, so callers read and write them directly.
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReminderEpgModel {
    @SerializedName("epg_start")
    @Expose
    public String epg_start;
    @SerializedName("epg_stop")
    @Expose
    public String epg_stop;
    @SerializedName("id_epg")
    @Expose
    public long id_epg;
    @SerializedName("card_type")
    @Expose
    public String card_type;
    @SerializedName("json_data")
    @Expose
    public String json_data;
    @SerializedName("epg_image")
    @Expose
    public String epg_image;
    @SerializedName("nam_epg_th")
    @Expose
    public String nam_epg_th;
    @SerializedName("desc_epg_th")
    @Expose
    public String desc_epg_th;
    @SerializedName("onair_desc")
    @Expose
    public String onair_desc;
    /**
     * The JSON key "epg" feeds this list even though the field has a different name. setData never
     * writes it, so only Gson fills it.
     */
    @SerializedName("epg")
    @Expose
    public List<EpgBasicModel> epgUpcomingList;
    @SerializedName("epg_video_type")
    @Expose
    public String epg_video_type;
    @SerializedName("epg_video_url")
    @Expose
    public String epg_video_url;
    @SerializedName("url_live")
    @Expose
    public String url_live;
    @SerializedName("live_ep_flag")
    @Expose
    public int live_ep_flag;
    @SerializedName("like_flag")
    @Expose
    public int like_flag;
    @SerializedName("id_program")
    @Expose
    public int id_program;
    @SerializedName("id_channel")
    @Expose
    public int id_channel;
    @SerializedName("channel_image")
    @Expose
    public String channel_image;
    @SerializedName("nam_channel_th")
    @Expose
    public String nam_channel_th;
    @SerializedName("likes")
    @Expose
    public int likes;
    @SerializedName("comments")
    @Expose
    public int comments;
    @SerializedName("views")
    @Expose
    public int views;
    @SerializedName("owner_id")
    @Expose
    public int owner_id;
    @SerializedName("owner_name")
    @Expose
    public String owner_name;
    @SerializedName("owner_img")
    @Expose
    public String owner_img;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("community")
    @Expose
    public String community;

    /**
     * Starts as false, so the flag stays false when the JSON lacks the key or when setData is
     * used, because setData leaves both flags alone.
     */
    @SerializedName("flag_recommend")
    @Expose
    public Boolean flag_recommend = false;
    @SerializedName("flag_reminder")
    @Expose
    public Boolean flag_reminder = false;
    @SerializedName("nam_program_th")
    @Expose
    public String nam_program_th;

    /**
     * Gson can build instances through this constructor, which keeps the false defaults of the two
     * flag fields.
     */
    public ReminderEpgModel() {
    }

    /**
     * Only these six fields are set and the rest keep null or zero. The flags are stored as given,
     * so passing null replaces the false default with null.
     */
    public ReminderEpgModel(int id_program, String nam_program_th, String epg_start, String epg_stop, Boolean flag_recommend, Boolean flag_reminder) {
        this.id_program = id_program;
        this.nam_program_th = nam_program_th;
        this.epg_start = epg_start;
        this.epg_stop = epg_stop;
        this.flag_recommend = flag_recommend;
        this.flag_reminder = flag_reminder;
    }

    /**
     * Copies 25 fields from data, overwriting any earlier values. epgUpcomingList, flag_recommend,
     * flag_reminder and nam_program_th are not in the copy and keep their values. data is read
     * without a null check, so it must not be null.
     */
    public void setData(EpgDataPojo.EpgData data) {
        this.id_epg = data.id_epg;
        this.card_type = data.card_type;
        this.json_data = data.json_data;
        this.epg_image = data.epg_image;
        this.nam_epg_th = data.nam_epg_th;
        this.desc_epg_th = data.desc_epg_th;
        this.epg_start = data.epg_start;
        this.epg_stop = data.epg_stop;
        this.epg_video_type = data.epg_video_type;
        this.epg_video_url = data.epg_video_url;
        this.url_live = data.url_live;
        this.live_ep_flag = data.live_ep_flag;
        this.like_flag = data.like_flag;
        this.id_program = data.id_program;
        this.id_channel = data.id_channel;
        this.channel_image = data.channel_image;
        this.nam_channel_th = data.nam_channel_th;
        this.likes = data.likes;
        this.comments = data.comments;
        this.views = data.views;
        this.owner_id = data.owner_id;
        this.owner_name = data.owner_name;
        this.owner_img = data.owner_img;
        this.message = data.message;
        this.community = data.community;
    }

}
