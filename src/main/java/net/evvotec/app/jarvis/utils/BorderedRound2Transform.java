/*
 * Draws the source into a new ARGB_8888 bitmap of the same size as a rounded rectangle, then
 * strokes the same rectangle in the border colour. It recycles the source, as Picasso requires
 * when a transformation returns a new bitmap.
 */
package net.evvotec.app.jarvis.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Picasso transformation: rounds the image's corners and draws a border round it. */
public class BorderedRound2Transform implements Transformation {

    private final int borderPx;
    private final int radiusPx;
    private final int color;

    public BorderedRound2Transform(int borderPx, int radiusPx, int color) {
        this.borderPx = borderPx;
        this.radiusPx = radiusPx;
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Inset by half the border because the stroke is centred on the edge; a 4 px border on a
        // 100 px image gives a rectangle from 2 to 98, keeping the whole stroke inside.
        RectF rect = new RectF(borderPx / 2f, borderPx / 2f, source.getWidth() - borderPx / 2f, source.getHeight() - borderPx / 2f);

        Paint image = new Paint(Paint.ANTI_ALIAS_FLAG);
        image.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radiusPx, radiusPx, image);

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderPx);
        border.setColor(color);
        canvas.drawRoundRect(rect, radiusPx, radiusPx, border);

        // Must come after both draws, since the image paint's shader reads from the source bitmap.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // The key holds all three settings so Picasso's cache keeps images with different borders,
        // radii or colours apart.
        return "bordered_round2(" + borderPx + "," + radiusPx + "," + color + ")";
    }
}
