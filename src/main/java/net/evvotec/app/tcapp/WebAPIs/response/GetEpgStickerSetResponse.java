/*
 * Wraps a reply whose top-level JSON has a numeric code and a data array, which Gson decodes into
 * a list of StickerSetModel objects; both stay null when their keys are missing.
 */
package net.evvotec.app.tcapp.WebAPIs.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.tcapp.Sticker.StickerSetModel;

public class GetEpgStickerSetResponse {

    @SerializedName("code")
    @Expose
    private Integer code;
    /**
     * The JSON key is data, not the field name, so renaming this field leaves decoding intact but
     * changing the annotation breaks it.
     */
    @SerializedName("data")
    @Expose
    private List<StickerSetModel> stickerSetModels;

    /**
     *
     * @return
     * The code
     */
    public Integer getCode() {
        return code;
    }

    /**
     *
     * @param code
     * The code
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     *
     * @return
     * The stickerSetModels
     */
    public List<StickerSetModel> getStickerSetModels() {
        return stickerSetModels;
    }

    /**
     *
     * @param stickerSetModels
     * The data
     */
    public void setStickerSetModels(List<StickerSetModel> stickerSetModels) {
        this.stickerSetModels = stickerSetModels;
    }

}
