/*
 * Holds a search reply: a code and a data array that Gson decodes into FeedItem objects.
 */
package net.evvotec.app.tcapp.WebAPIs.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.tcapp.model.FeedItem;

public class GetSearchResponse {

    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * Read-only after decoding, as no setter is defined; a missing data key leaves it null rather
     * than an empty list.
     */
    @SerializedName("data")
    @Expose
    private List<FeedItem> feedItems;

    /**
     * 
     * @return
     *     The code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * 
     * @param code
     *     The code
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * 
     * @return
     *     The data
     */
    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

}
