// Stand-in for AQuery's image options (com.androidquery.callback.ImageOptions).
package com.androidquery.callback;

import android.graphics.Bitmap;

/**
 * Lacks AQuery's ratio and anchor fields.
 */
public class ImageOptions {
    public boolean memCache = true;
    public boolean fileCache = true;
    public Bitmap preset;
    public int targetWidth;
    public int fallback;
    public int animation;
    /** Corner radius in pixels, 0 for square corners. */
    public int round;
}
