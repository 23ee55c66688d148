/*
 * A clickable sprite placed in the panorama by yaw and pitch, drawn with a bitmap texture and an
 * optional one-shot pulse. The bitmap is only stored by setBitmap and is uploaded on the first
 * draw, so draw and release must run on the thread that owns the GL context. animate starts a
 * pulse that draw advances one step per call, growing the scale to more than a quarter above its
 * starting value and then shrinking it back. The listener and enabled state are only stored here
 * for other code to read.
 */
package com.garrabex.android.lib.graphics;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.garrabex.android.lib.PFHotspot;
import com.garrabex.android.lib.PFHotspotClickListener;

import javax.microedition.khronos.opengles.GL10;

import junit.framework.Assert;

public final class SpriteHotspot implements PFHotspot {
    public int layer;
    public float y;
    public float x;
    public int width;
    public int height;
    /**
     * Current draw scale; changed by setSize and, while a pulse runs, by draw.
     */
    public float scale;
    private int tag;
    /**
     * Scale captured when a pulse starts; the pulse peaks relative to it and snaps back to it.
     */
    private float baseScale;
    /**
     * Plus 1 while growing and minus 1 while shrinking; multiplied by 0.07 on each frame.
     */
    private float pulseStep;
    private boolean animating;
    public PFHotspotClickListener clickListener;
    public boolean enabled;
    private Bitmap bitmap;
    /**
     * -1 means no texture has been uploaded yet.
     */
    private int textureId;

    public SpriteHotspot() {
        this.tag = 0;
        this.scale = 1.0f;
        this.baseScale = 1.0f;
        this.y = 0.0f;
        this.x = 0.0f;
        this.pulseStep = 1.0f;
        this.animating = false;
        this.clickListener = null;
        this.enabled = true;
        this.bitmap = null;
        this.textureId = -1;
    }

    @Override
    public int getTag() {
        return this.tag;
    }

    @Override
    public void setTag(int value) {
        this.tag = value;
    }

    @Override
    public void setCoordinates(float yaw, float pitch, float distance) {
        this.y = pitch;
        this.x = yaw;
    }

    @Override
    public void setSize(float size) {
        this.scale = size;
    }

    @Override
    public void setClickListener(PFHotspotClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBitmap(Bitmap b) {
        this.bitmap = b;
    }

    public void draw(GL10 gl) {
        if (this.textureId == -1 && this.bitmap != null) {
            // Upload the bitmap once as a linear-filtered, edge-clamped texture
            Bitmap source = this.bitmap;
            // Every GL step is followed by a check that throws an assertion failure on any GL
            // error; this first check also catches errors left by earlier GL calls.
            Assert.assertTrue(GLES20.glGetError() == GLES20.GL_NO_ERROR);
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            Assert.assertTrue(GLES20.glGetError() == GLES20.GL_NO_ERROR);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
            Assert.assertTrue(GLES20.glGetError() == GLES20.GL_NO_ERROR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            Assert.assertTrue(GLES20.glGetError() == GLES20.GL_NO_ERROR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            Assert.assertTrue(GLES20.glGetError() == GLES20.GL_NO_ERROR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            Assert.assertTrue(GLES20.glGetError() == GLES20.GL_NO_ERROR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            Assert.assertTrue(GLES20.glGetError() == GLES20.GL_NO_ERROR);
            // Uploads the bitmap as mip level 0, in the bitmap's own format.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, source, 0);
            Assert.assertTrue(GLES20.glGetError() == GLES20.GL_NO_ERROR);
            this.textureId = tex[0];
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glEnable(GLES20.GL_BLEND);
        // A source factor of ONE with ONE_MINUS_SRC_ALPHA blends the sprite as premultiplied-alpha
        // color.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (this.animating) {
            // Example with a base scale of 1.0: 1.07, 1.14, 1.21, then 1.28 exceeds 1.25 and flips
            // the step; the scale then shrinks by 0.07 per frame until it drops below 1.0 and
            // snaps back to 1.0. The step is a fixed 0.07 whatever the base scale.
            this.scale += this.pulseStep * 0.07f;
            if (this.scale > this.baseScale * 1.25) {
                this.pulseStep = -1.0f;
            }

            if (this.scale < this.baseScale) {
                this.animating = false;
                this.pulseStep = 1.0f;
                this.scale = this.baseScale;
            }
        }
    }

    public void release() {
        int[] tex = new int[1];
        tex[0] = this.textureId;
        // Deletes the GL texture and drops the bitmap reference; the GL context must be current.
        GLES20.glDeleteTextures(1, tex, 0);
        this.bitmap = null;
    }

    @Override
    public void animate() {
        // A second call during a pulse is ignored, so baseScale is never overwritten with an
        // enlarged mid-pulse scale.
        if (this.animating)
            return;
        this.baseScale = this.scale;
        this.animating = true;
    }
}
