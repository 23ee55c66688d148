/*
 * Gson fills the tab image URL and the stickers list from the reply.
 */
package net.evvotec.app.tcapp.Sticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker set of the sticker list reply: its tab image and its stickers.
 */
public class StickerSetModel {

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("stickers")
    @Expose
    private List<StickerModel> stickers = new ArrayList<>();

    public String getImageUrl() {
        return imageUrl;
    }

    public List<StickerModel> getStickers() {
        return stickers;
    }
}
