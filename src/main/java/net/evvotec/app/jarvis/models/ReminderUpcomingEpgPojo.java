/*
 * Holds the same response envelope as ReminderPojo, with "code" in msgCode, but the "data" array
 * is read as ReminderEpgModel items. The list starts as an empty ArrayList, so it is empty, not
 * null, when the JSON has no "data" key.
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReminderUpcomingEpgPojo {
    @SerializedName("code")
    @Expose
    private Integer msgCode;
    @SerializedName("data")
    @Expose
    private List<ReminderEpgModel> epgModels = new ArrayList<>();

    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public List<ReminderEpgModel> getEpgModels() {
        return epgModels;
    }

    public void setEpgModels(List<ReminderEpgModel> epgModels) {
        this.epgModels = epgModels;
    }
}
