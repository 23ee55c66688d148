/*
 * Plain holder for one member's avatar, made of uid, display name and image URL; the empty
 * constructor keeps the guest defaults, and the three-argument constructor replaces all of them.
 */
package net.evvotec.app.tcapp.model;

public class AvatarItem {
    public String member_uid = "0";
    public String member_name = "Guest";
    public String url_image_avatar = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";

    public AvatarItem() {
    }

    public AvatarItem(String member_uid, String member_name, String url_image_avatar) {
        this.member_uid = member_uid;
        this.member_name = member_name;
        this.url_image_avatar = url_image_avatar;
    }
}
