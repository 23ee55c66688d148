/*
 * Holds one side-menu row: a header or item whose title and icon come from resource ids, or a
 * profile row with a literal title and icon URL.
 */
package net.evvotec.app.tcapp.adapter;

public class MenuItemModel {
    public String action;
    public int titleRes;
    public int iconRes;
    public boolean isHeader;
    public boolean isProfile;
    public String title;
    public String iconURL;

    // menu:icon
    public MenuItemModel(final String action,  final int titleRes, final int iconRes, final boolean bHeader) {
        this.action = action;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.isHeader = bHeader;
        this.isProfile = false;
    }

    public MenuItemModel(final String action,  final int titleRes, final int iconRes) {
        this(action, titleRes, iconRes, false);
    }

    // profile
    public MenuItemModel(final String action, final String title, final String iconURL) {
        // This compares references, so it is true only when action is the same String instance as
        // the interned literal "profile", as addProfileItem passes it.
        this.isProfile = action == "profile";
        this.action = action;
        this.titleRes = 0;
        this.iconRes = 0;
        this.title = title;
        this.iconURL = iconURL;
        this.isHeader = false;

    }
}
