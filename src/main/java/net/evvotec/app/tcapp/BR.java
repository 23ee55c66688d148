/*
 * Fixed integer ids for a set of property names, one each, numbered from 0 in the character order
 * of the names.
 */
package net.evvotec.app.tcapp;

public class BR {
    /**
     * _all takes 0 and each later name the next integer, up to year at 34; putting a name in the
     * middle shifts every id after it.
     */
    public static final int _all = 0;
    public static final int address = 1;
    public static final int channel_image = 2;
    public static final int cityList = 3;
    public static final int date = 4;
    public static final int displayName = 5;
    public static final int districtList = 6;
    public static final int epg_image = 7;
    public static final int expand = 8;
    public static final int female = 9;
    public static final int firstName = 10;
    public static final int flag_reminder = 11;
    public static final int flgGender = 12;
    public static final int imageUrl = 13;
    public static final int lastName = 14;
    public static final int likes = 15;
    public static final int likesText = 16;
    public static final int male = 17;
    public static final int month = 18;
    /**
     * namEpgTh and nam_epg_th are separate names with ids 19 and 20, so one cannot stand in for
     * the other.
     */
    public static final int namEpgTh = 19;
    public static final int nam_epg_th = 20;
    public static final int onair_desc = 21;
    public static final int postCode = 22;
    public static final int provinceList = 23;
    public static final int selected = 24;
    public static final int urlImage = 25;
    public static final int urlImageEpg = 26;
    public static final int urlImageProgram = 27;
    public static final int videoName = 28;
    public static final int videoUrl = 29;
    public static final int viewModel = 30;
    public static final int views = 31;
    public static final int viewsFormatted = 32;
    public static final int viewsText = 33;
    public static final int year = 34;
}
