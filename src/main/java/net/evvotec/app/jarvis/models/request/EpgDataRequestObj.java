/*
 * Gson writes the fields as id_channel, start and end. The start and end strings are sent exactly
 * as given, so their format is up to the caller; with no getters, the object is only ever written
 * out.
 */
package net.evvotec.app.jarvis.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the get_epgdata request: one channel's programmes between start and end.
 */
public class EpgDataRequestObj {

    @SerializedName("id_channel")
    @Expose
    private int idChannel;
    @SerializedName("start")
    @Expose
    private String start;
    @SerializedName("end")
    @Expose
    private String end;

    public EpgDataRequestObj(int idChannel, String start, String end) {
        this.idChannel = idChannel;
        this.start = start;
        this.end = end;
    }
}
