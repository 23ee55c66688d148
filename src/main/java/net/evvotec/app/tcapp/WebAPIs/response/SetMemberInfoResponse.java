/*
 * Decodes the reply to a member-info update, whose JSON uses msgCode, msgText and msgDesc keys
 * rather than the code and data shape of the other responses.
 */
package net.evvotec.app.tcapp.WebAPIs.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetMemberInfoResponse {

    @SerializedName("msgCode")
    @Expose
    private Integer msgCode;
    @SerializedName("msgText")
    @Expose
    private String msgText;
    /**
     * Typed as Object so Gson accepts whatever JSON value arrives: a number becomes a Double, a
     * string a String, an object a map and an array a list, so callers must check its type before
     * casting.
     */
    @SerializedName("msgDesc")
    @Expose
    private Object msgDesc;

    /**
     * 
     * @return
     *     The msgCode
     */
    public Integer getMsgCode() {
        return msgCode;
    }

    /**
     * 
     * @param msgCode
     *     The msgCode
     */
    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    /**
     * 
     * @return
     *     The msgText
     */
    public String getMsgText() {
        return msgText;
    }

    /**
     * 
     * @param msgText
     *     The msgText
     */
    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    /**
     * 
     * @return
     *     The msgDesc
     */
    public Object getMsgDesc() {
        return msgDesc;
    }

    /**
     * 
     * @param msgDesc
     *     The msgDesc
     */
    public void setMsgDesc(Object msgDesc) {
        this.msgDesc = msgDesc;
    }

}
