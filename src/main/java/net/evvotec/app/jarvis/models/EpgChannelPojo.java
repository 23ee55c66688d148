/*
 * Gson mapping of a channel-list response: the "code" key fills msgCode, and the "data" array
 * becomes MsgDesc entries, each with a channel id, name and image URL.
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EpgChannelPojo {

    /**
     * An Integer, so a missing "code" leaves null, and unboxing that to int throws
     * NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer msgCode;
    /**
     * Starts as an empty list, which remains if "data" is absent because Gson only assigns keys it
     * finds.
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
     * A non-static inner class, so creating one with new requires an enclosing EpgChannelPojo.
     */
    public class MsgDesc {

        @SerializedName("id_channel")
        @Expose
        private int idChannel;
        @SerializedName("nam_channel_th")
        @Expose
        private String namChannelTh;

        @SerializedName("url_image")
        @Expose
        private String urlImage;

        public int getIdChannel() {
            return idChannel;
        }

        public void setIdChannel(int idChannel) {
            this.idChannel = idChannel;
        }

        public String getNamChannelTh() {
            return namChannelTh;
        }

        public void setNamChannelTh(String namChannelTh) {
            this.namChannelTh = namChannelTh;
        }

        public String getUrlImage() {
            return urlImage;
        }

        public void setUrlImage(String urlImage) {
            this.urlImage = urlImage;
        }


    }

}
