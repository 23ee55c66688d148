/*
 * Holds a channel's id, name and logo URL. The public fields and empty constructor let
 * ChannelModel$$Parcelable read and set them directly.
 */
package net.evvotec.app.jarvis.models;

import org.parceler.Parcel;

/**
 * A channel of the guide's channel strip, built from the channel-list reply. Lists of it are kept
 * across rotations through Parcels, so the fields are public for Parceler.
 */
@Parcel
public class ChannelModel {

    public int id;
    public String name;
    public String imageUrl;

    // Required by Parceler.
    public ChannelModel() {
    }

    public ChannelModel(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
