/*
 * Gson mapping of an EPG response for one channel: "code" fills msgCode, and "data" holds a
 * MsgDesc with the channel id and an epg_data array of EpgData program entries. EpgData fields are
 * public and mostly read directly; only four have getters. Parsed entries are reached through
 * getMsgDesc().getEpgData().
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EpgDataPojo {

    /**
     * An Integer, so a missing "code" leaves null, and unboxing that to int throws
     * NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer msgCode;
    /**
     * A single object rather than a list, so JSON with an array under "data" makes Gson throw
     * instead of parsing.
     */
    @SerializedName("data")
    @Expose
    private MsgDesc msgDesc;



    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public MsgDesc getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(MsgDesc msgDesc) {
        this.msgDesc = msgDesc;
    }

    /**
     * Builds a fresh EpgData on each call with every field at its default of 0 or null; it reads
     * nothing from msgDesc and is bound to this EpgDataPojo as its enclosing object.
     */
    public EpgData getEpgData() {
        return new EpgData();
    }

    /**
     * One program slot; int fields stay 0 and String fields stay null when their keys are absent
     * from the JSON.
     */
    public class EpgData {
        @SerializedName("id_channel")
        @Expose
        public int id_channel;
        @SerializedName("id_program")
        @Expose
        public int id_program;
        @SerializedName("owner_id")
        @Expose
        public int owner_id;
        @SerializedName("community")
        @Expose
        public String community;
        @SerializedName("comments")
        @Expose
        public int comments;
        @SerializedName("likes")
        @Expose
        public int likes;
        @SerializedName("message")
        @Expose
        public String message;
        @SerializedName("card_type")
        @Expose
        public String card_type;
        @SerializedName("channel_pin")
        @Expose
        public int channel_pin;
        @SerializedName("nam_channel_th")
        @Expose
        public String nam_channel_th;
        @SerializedName("channel_image")
        @Expose
        public String channel_image;
        /**
         * id_epg is a long while id_program and id_channel are ints, so only this id can hold
         * values beyond the int range.
         */
        @SerializedName("id_epg")
        @Expose
        public long id_epg;
        @SerializedName("nam_epg_th")
        @Expose
        public String nam_epg_th;
        @SerializedName("desc_epg_th")
        @Expose
        public String desc_epg_th;
        @SerializedName("epg_image")
        @Expose
        public String epg_image;
        @SerializedName("epg_start")
        @Expose
        public String epg_start;
        @SerializedName("epg_stop")
        @Expose
        public String epg_stop;
        @SerializedName("epg_video_type")
        @Expose
        public String epg_video_type;
        @SerializedName("epg_video_url")
        @Expose
        public String epg_video_url;
        @SerializedName("url_live")
        @Expose
        public String url_live;
        @SerializedName("like_flag")
        @Expose
        public int like_flag;
        @SerializedName("live_ep_flag")
        @Expose
        public int live_ep_flag;
        @SerializedName("comment_off")
        @Expose
        public int comment_off;
        @SerializedName("timeshift")
        @Expose
        public int timeshift;
        /**
         * Typed as String, so Gson accepts only a JSON string under json_data, and an embedded
         * object there makes parsing throw.
         */
        @SerializedName("json_data")
        @Expose
        public String json_data;
        @SerializedName("ondemand")
        @Expose
        public int ondemand;
        @SerializedName("owner_img")
        @Expose
        public String owner_img;
        @SerializedName("owner_name")
        @Expose
        public String owner_name;
        @SerializedName("views")
        @Expose
        public int views;
        @SerializedName("onair_desc")
        @Expose
        public String onair_desc;

        public int getIdProgram(){
            return id_program;
        }

        public String getNamEpgTh() {
            return nam_epg_th;
        }

        public String getEpgStart() {
            return epg_start;
        }

        public String getEpgStop() {
            return epg_stop;
        }

    }

    public class MsgDesc {

        /**
         * A String here, while EpgData.id_channel is an int, so the same JSON key yields different
         * Java types in the two classes.
         */
        @SerializedName("id_channel")
        @Expose
        private String channelId;
        /**
         * Empty by default, so a missing epg_data key gives zero entries rather than null.
         */
        @SerializedName("epg_data")
        @Expose
        private List<EpgData> epgData = new ArrayList<>();

        public String getChannelId() {
            return channelId;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public List<EpgData> getEpgData() {
            return epgData;
        }

        public void setEpgData(List<EpgData> epgData) {
            this.epgData = epgData;
        }



    }

}
