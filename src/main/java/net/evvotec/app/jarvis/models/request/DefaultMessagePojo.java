/*
 * Gson fills msgCode and msgDesc from the JSON keys "code" and "desc". Both are nullable, so a
 * reply missing a key leaves null, and callers must check before unboxing msgCode.
 */
package net.evvotec.app.jarvis.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a reply that carries only a result code and its description.
 */
public class DefaultMessagePojo {

    @SerializedName("code")
    @Expose
    private Integer msgCode;
    @SerializedName("desc")
    @Expose
    private String msgDesc;

    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }
}
