/*
 * Holds a Gson response envelope: the JSON "code" goes into msgCode and the "data" array into a
 * list of EpgModel. The list starts empty rather than null, and setEpgModels replaces the
 * reference instead of copying.
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReminderPojo {
    @SerializedName("data")
    @Expose
    private List<EpgModel> epgModels = new ArrayList<>();
    @SerializedName("code")
    @Expose
    private Integer msgCode;

    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public List<EpgModel> getEpgModels() {
        return epgModels;
    }

    public void setEpgModels(List<EpgModel> epgModels) {
        this.epgModels = epgModels;
    }
}
