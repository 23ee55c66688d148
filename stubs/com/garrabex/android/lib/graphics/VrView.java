// Stand-in for the 360-degree PF SDK's stereo VR view (com.garrabex.android.lib.graphics.VrView):
// a renderer, not rebuilt. A plain black view that holds the asset it is given and draws nothing.
package com.garrabex.android.lib.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.garrabex.android.lib.PFAsset;
import com.garrabex.android.lib.PFHotspot;
import com.garrabex.android.lib.PFNavigationMode;
import com.garrabex.android.lib.PFView;

public final class VrView extends View implements PFView {
    private PFAsset asset;

    public VrView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public void refresh() {
        invalidate();
    }

    @Override
    public void displayAsset(PFAsset asset) {
        this.asset = asset;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void handleOrientationChange() {
    }

    @Override
    public void injectImage(Bitmap bitmap) {
    }

    @Override
    public void injectImageFromResource(int imageResourceId) {
    }

    @Override
    public void release() {
        asset = null;
    }

    @Override
    public PFHotspot createHotspot(Bitmap bitmap) {
        SpriteHotspot h = new SpriteHotspot();
        h.setBitmap(bitmap);
        return h;
    }

    @Override
    public void removeHotspot(PFHotspot hotspot) {
    }

    @Override
    public void setBlindSpotImage(Bitmap bitmap) {
    }

    @Override
    public void setBlindSpotPosition(int percentage) {
    }

    @Override
    public void setBlindSpotScale(float scale) {
    }

    @Override
    public void setFieldOfView(float fov) {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setMode(int mode, float scale) {
    }

    @Override
    public void setNavigationMode(PFNavigationMode mode) {
    }

    @Override
    public boolean supportsNavigationMode(PFNavigationMode mode) {
        return mode == PFNavigationMode.MOTION;
    }

    @Override
    public void setViewRotationOffsetX(float offsetX) {
    }

    @Override
    public void setViewRotation(float rotation) {
    }
}
