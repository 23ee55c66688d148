/*
 * A plain pair of mutable fields with no checks; either may be null.
 */
package net.evvotec.util;

/**
 * A titled web link, as opened by Globals.startWebViewActivity.
 */
public class LinkHolder {
    public String title;
    public String linkUrl;
}
