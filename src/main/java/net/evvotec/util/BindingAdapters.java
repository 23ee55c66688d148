/*
 * Data binding calls these adapters with the attribute values from layouts. Image loading goes
 * through Glide, and fonts go through a shared static cache.
 */
package net.evvotec.util;

import android.databinding.BindingAdapter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

/**
 * Static adapters that the binding classes call for their image and font attributes.
 */
public class BindingAdapters {

    /**
     * Keyed by the full asset path, so "x.ttf" and "fonts/x.ttf" share one entry. It is locked
     * because binding may run on any thread.
     */
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * Loads the image at url into the view, showing the placeholder while it loads, when it
     * fails, and when there is no url.
     */
    @BindingAdapter({"imageUrl", "placeholder"})
    public static void loadImage(ImageView view, String url, Drawable placeholder) {
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any earlier load still pending for a recycled view, so it cannot
            // later replace the placeholder.
            Glide.clear(view);
            view.setImageDrawable(placeholder);
            return;
        }
        Glide.with(view.getContext()).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * Sets the font of the view from an asset font file, e.g. "fonts/sukhumvitset-text-webfont.ttf"
     * (a bare file name is looked up under fonts/). Each font is read once.
     */
    @BindingAdapter("font")
    public static void setFont(TextView view, String fontName) {
        if (TextUtils.isEmpty(fontName))
            return;
        String path = fontName.startsWith("fonts/") ? fontName : "fonts/" + fontName;
        Typeface typeface;
        synchronized (sTypefaces) {
            typeface = sTypefaces.get(path);
            if (typeface == null) {
                try {
                    // A failed load returns before caching anything, so the view keeps its current
                    // typeface and the next call tries again.
                    typeface = Typeface.createFromAsset(view.getContext().getAssets(), path);
                } catch (RuntimeException e) {
                    Utils.logError("BindingAdapters", e);
                    return;
                }
                sTypefaces.put(path, typeface);
            }
        }
        view.setTypeface(typeface);
    }
}
