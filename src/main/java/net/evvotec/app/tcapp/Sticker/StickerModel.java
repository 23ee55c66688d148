/*
 * Gson fills imageUrl from "image_url"; there is no setter, so it stays null unless the reply
 * carried that key.
 */
package net.evvotec.app.tcapp.Sticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sticker of a sticker set, as the sticker list reply gives it.
 */
public class StickerModel {

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
