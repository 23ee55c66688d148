/*
 * Gson mapping of a recommendations response: "code" fills msgCode, and the "data" array becomes
 * MsgDesc entries, each naming a recommended EPG slot with its program, channel, start time,
 * images, channel number and stb_name. The fields are private, so callers use the getter and
 * setter pairs, while Gson fills them directly.
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecommendPojo {

    /**
     * An Integer, so a missing "code" leaves null, and unboxing that to int throws
     * NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer msgCode;
    /**
     * Empty by default; it stays empty, not null, when "data" is missing.
     */
    @SerializedName("data")
    @Expose
    private List<MsgDesc> msgDesc = new ArrayList<>();


    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public List<MsgDesc> getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(List<MsgDesc> msgDesc) {
        this.msgDesc = msgDesc;
    }

    /**
     * A non-static inner class, so creating one with new requires an enclosing RecommendPojo.
     */
    public class MsgDesc {

        /**
         * recommend_epg_id is kept as a String and id_epg as a long; they are separate keys, and
         * nothing here relates them.
         */
        @SerializedName("recommend_epg_id")
        @Expose
        private String recommendEpgId;
        @SerializedName("id_epg")
        @Expose
        private long idEpg;
        @SerializedName("nam_epg_th")
        @Expose
        private String namEpgTh;
        @SerializedName("id_program")
        @Expose
        private int idProgram;
        @SerializedName("id_channel")
        @Expose
        private int idChannel;
        /**
         * The start time stays a raw string; no format is checked or parsed in this class.
         */
        @SerializedName("epg_start")
        @Expose
        private String epgStart;
        @SerializedName("url_image")
        @Expose
        private String urlImage;
        @SerializedName("nam_channel_th")
        @Expose
        private String namChannelTh;
        @SerializedName("channel_image")
        @Expose
        private String channelImage;
        /**
         * channel_number is a String, so it is kept as text and not parsed as a number.
         */
        @SerializedName("channel_number")
        @Expose
        private String channelNumber;
        @SerializedName("stb_name")
        @Expose
        private String stbName;

        public String getRecommendEpgId() {
            return recommendEpgId;
        }

        public void setRecommendEpgId(String recommendEpgId) {
            this.recommendEpgId = recommendEpgId;
        }

        public long getIdEpg() {
            return idEpg;
        }

        /**
         * Takes an int although idEpg is a long: values are widened when stored, so ids beyond the
         * int range can arrive only through Gson, which writes the field directly.
         */
        public void setIdEpg(int idEpg) {
            this.idEpg = idEpg;
        }

        public String getNamEpgTh() {
            return namEpgTh;
        }

        public void setNamEpgTh(String namEpgTh) {
            this.namEpgTh = namEpgTh;
        }

        public int getIdProgram() {
            return idProgram;
        }

        public void setIdProgram(int idProgram) {
            this.idProgram = idProgram;
        }

        public int getIdChannel() {
            return idChannel;
        }

        public void setIdChannel(int idChannel) {
            this.idChannel = idChannel;
        }

        public String getEpgStart() {
            return epgStart;
        }

        public void setEpgStart(String epgStart) {
            this.epgStart = epgStart;
        }

        public String getUrlImage() {
            return urlImage;
        }

        public void setUrlImage(String urlImage) {
            this.urlImage = urlImage;
        }

        public String getNamChannelTh() {
            return namChannelTh;
        }

        public void setNamChannelTh(String namChannelTh) {
            this.namChannelTh = namChannelTh;
        }

        public String getChannelImage() {
            return channelImage;
        }

        public void setChannelImage(String channelImage) {
            this.channelImage = channelImage;
        }

        public String getChannelNumber() {
            return channelNumber;
        }

        public void setChannelNumber(String channelNumber) {
            this.channelNumber = channelNumber;
        }

        public String getStbName() {
            return stbName;
        }

        public void setStbName(String stbName) {
            this.stbName = stbName;
        }
    }

}
