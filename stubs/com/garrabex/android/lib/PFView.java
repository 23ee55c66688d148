// Stand-in for the 360-degree PF SDK's view (com.garrabex.android.lib.PFView), which the project's
// PanoramaGLView implements.
package com.garrabex.android.lib;

import android.graphics.Bitmap;
import android.view.View;

public interface PFView {
    void refresh();

    void displayAsset(PFAsset asset);

    View getView();

    void handleOrientationChange();

    void injectImage(Bitmap bitmap);

    void injectImageFromResource(int imageResourceId);

    void release();

    PFHotspot createHotspot(Bitmap bitmap);

    void removeHotspot(PFHotspot hotspot);

    void setBlindSpotImage(Bitmap bitmap);

    void setBlindSpotPosition(int percentage);

    void setBlindSpotScale(float scale);

    void setFieldOfView(float fov);

    void setFormat(int format);

    void setMode(int mode, float scale);

    void setNavigationMode(PFNavigationMode mode);

    boolean supportsNavigationMode(PFNavigationMode mode);

    void setViewRotationOffsetX(float offsetX);

    void setViewRotation(float rotation);
}
