// Stand-in for the 360-degree PF SDK's GL renderer (com.garrabex.android.lib.graphics.PanoramaRenderer):
// a renderer, not rebuilt. It keeps the view state and hotspots it is given and draws nothing.
package com.garrabex.android.lib.graphics;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.garrabex.android.lib.PFHotspot;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class PanoramaRenderer implements GLSurfaceView.Renderer {
    private PanoramaHost host;
    private final float[] viewMatrix = new float[16];
    private final List<SpriteHotspot> hotspots = new ArrayList<>();
    private Bitmap image;
    private Bitmap blindSpotImage;
    private int blindSpotPosition;
    private float blindSpotScale = 1.0f;
    private float fieldOfView;
    private int format;
    private int mode;
    private float modeScale;
    private float viewRotation;
    private int orientationDegrees;
    private int configOrientation;

    public PanoramaRenderer(PanoramaHost host) {
        this.host = host;
    }

    /** Runs one update step and asks the host to redraw. */
    static void update(PanoramaRenderer renderer) {
        if (renderer.host != null) renderer.host.requestRender();
    }

    public void setViewMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, viewMatrix, 0, viewMatrix.length);
    }

    public void invalidate() {
    }

    public void setOrientation(int degrees, int configurationOrientation) {
        orientationDegrees = degrees;
        configOrientation = configurationOrientation;
    }

    public void injectImage(Bitmap b) {
        image = b;
    }

    public void onTouchDown(float x, float y) {
    }

    public void release() {
        hotspots.clear();
        image = null;
        blindSpotImage = null;
        host = null;
    }

    public PFHotspot addHotspot(Bitmap b) {
        SpriteHotspot h = new SpriteHotspot();
        h.setBitmap(b);
        hotspots.add(h);
        return h;
    }

    public void removeHotspot(PFHotspot h) {
        hotspots.remove(h);
    }

    public void setBlindSpotImage(Bitmap b) {
        blindSpotImage = b;
    }

    public void setBlindSpotPosition(int percentage) {
        blindSpotPosition = percentage;
    }

    public void setBlindSpotScale(float scale) {
        blindSpotScale = scale;
    }

    public void setFieldOfView(float fov) {
        fieldOfView = fov;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setMode(int mode, float scale) {
        this.mode = mode;
        this.modeScale = scale;
    }

    public void setViewRotation(float rotation) {
        viewRotation = rotation;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
