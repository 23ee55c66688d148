// Stand-in for the customised AQuery (com.androidquery.AQuery) that the code was written against;
// it replaces the served android-query jar (see util/AQUtility). Only the members the code calls.
// Like AQuery, it selects one view (id(...)) and every action on it is skipped when no view is
// selected. Images are handed to Glide, requests to OkHttp (callback.AjaxCallback).
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class AQuery {
    public static final int FADE_IN = -1;
    public static final int FADE_IN_NETWORK = -2;

    private final Activity act;
    private View root;
    private View view;
    private View progress;

    public AQuery(Activity act) {
        this.act = act;
        AQUtility.setContext(act);
    }

    public AQuery(View root) {
        this.act = null;
        this.root = root;
        this.view = root;
        AQUtility.setContext(root.getContext());
    }

    public AQuery(Context context) {
        this.act = context instanceof Activity ? (Activity) context : null;
        AQUtility.setContext(context);
    }

    private View find(int id) {
        if (root != null) return root.findViewById(id);
        if (act != null) return act.findViewById(id);
        return null;
    }

    /** Selects the view with this id under the root view, or in the activity. */
    public AQuery id(int id) {
        view = find(id);
        progress = null;
        return this;
    }

    public AQuery id(View view) {
        this.view = view;
        progress = null;
        return this;
    }

    /** Makes this view the root that later id(int) lookups search. */
    public AQuery recycle(View root) {
        this.root = root;
        this.view = root;
        progress = null;
        return this;
    }

    public AQuery text(int resId) {
        if (view instanceof TextView) ((TextView) view).setText(resId);
        return this;
    }

    public AQuery text(CharSequence text) {
        if (view instanceof TextView) ((TextView) view).setText(text);
        return this;
    }

    public AQuery typeface(Typeface typeface) {
        if (view instanceof TextView) ((TextView) view).setTypeface(typeface);
        return this;
    }

    public AQuery textColorId(int colorResId) {
        if (view instanceof TextView) ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), colorResId));
        return this;
    }

    public AQuery visibility(int visibility) {
        if (view != null && view.getVisibility() != visibility) view.setVisibility(visibility);
        return this;
    }

    public AQuery visible() {
        return visibility(View.VISIBLE);
    }

    public AQuery invisible() {
        return visibility(View.INVISIBLE);
    }

    public AQuery gone() {
        return visibility(View.GONE);
    }

    public AQuery clicked(View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
        return this;
    }

    public AQuery click() {
        if (view != null) view.performClick();
        return this;
    }

    public AQuery animate(int animId) {
        if (view == null) return this;
        return animate(AnimationUtils.loadAnimation(view.getContext(), animId));
    }

    public AQuery animate(Animation animation) {
        if (view != null && animation != null) view.startAnimation(animation);
        return this;
    }

    public AQuery tag(Object tag) {
        if (view != null) view.setTag(tag);
        return this;
    }

    public AQuery tag(int key, Object tag) {
        if (view != null) view.setTag(key, tag);
        return this;
    }

    public AQuery background(int resId) {
        if (view != null) {
            if (resId != 0) view.setBackgroundResource(resId);
            else view.setBackground(null);
        }
        return this;
    }

    public AQuery backgroundColor(int color) {
        if (view != null) view.setBackgroundColor(color);
        return this;
    }

    public AQuery checked(boolean checked) {
        if (view instanceof CompoundButton) ((CompoundButton) view).setChecked(checked);
        return this;
    }

    /** Sets the width in dips; MATCH_PARENT and WRAP_CONTENT are kept as they are. */
    public AQuery width(int dip) {
        return size(true, dip);
    }

    public AQuery height(int dip) {
        return size(false, dip);
    }

    private AQuery size(boolean width, int dip) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int n = dip > 0 ? AQUtility.dip2pixel(view.getContext(), dip) : dip;
            if (lp != null) {
                if (width) lp.width = n;
                else lp.height = n;
                view.setLayoutParams(lp);
            }
        }
        return this;
    }

    /** Names the view shown while the next image loads. */
    public AQuery progress(int id) {
        progress = find(id);
        return this;
    }

    public AQuery image(int resId) {
        if (view instanceof ImageView) {
            if (resId == 0) ((ImageView) view).setImageBitmap(null);
            else ((ImageView) view).setImageResource(resId);
        }
        return this;
    }

    public AQuery image(String url) {
        return image(url, new ImageOptions());
    }

    /**
     * targetWidth is copied into the options, but this stub's image loading never reads it,
     * whereas AQuery uses it to downsample large images to that width.
     */
    public AQuery image(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId,
                        Bitmap preset, int animId) {
        ImageOptions opt = new ImageOptions();
        opt.memCache = memCache;
        opt.fileCache = fileCache;
        opt.targetWidth = targetWidth;
        opt.fallback = fallbackId;
        opt.preset = preset;
        opt.animation = animId;
        return image(url, opt);
    }

    /**
     * Loads the image at url into the selected ImageView: the preset shows while loading, the
     * fallback if the load fails; the progress view, if any, shows until the load ends.
     */
    public AQuery image(String url, ImageOptions opt) {
        if (!(view instanceof ImageView)) return this;
        final ImageView iv = (ImageView) view;
        final View progressView = progress;
        progress = null;
        if (progressView != null) progressView.setVisibility(View.VISIBLE);

        DrawableTypeRequest<String> request = Glide.with(iv.getContext().getApplicationContext()).load(url);
        if (opt.round > 0) {
            final float radius = opt.round;
            BitmapRequestBuilder<String, Bitmap> bitmapRequest = request.asBitmap();
            options(bitmapRequest, opt, iv);
            bitmapRequest.into(new BitmapImageViewTarget(iv) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    if (progressView != null) progressView.setVisibility(View.GONE);
                    RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(iv.getResources(), bitmap);
                    d.setCornerRadius(radius);
                    iv.setImageDrawable(d);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    if (progressView != null) progressView.setVisibility(View.GONE);
                }
            });
            return this;
        }
        options(request, opt, iv);
        // FADE_IN_NETWORK is treated like FADE_IN here, and any other value, animation resource
        // ids included, gets no animation. AQuery fades FADE_IN_NETWORK only for images fetched
        // from the network, and it plays a given animation resource once the image loads.
        if (opt.animation == FADE_IN || opt.animation == FADE_IN_NETWORK) request.crossFade();
        else request.dontAnimate();
        request.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (progressView != null) progressView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (progressView != null) progressView.setVisibility(View.GONE);
                return false;
            }
        }).into(iv);
        return this;
    }

    // Glide's builders change in place, so the returned builders need not be kept.
    private static void options(GenericRequestBuilder<String, ?, ?, ?> request, ImageOptions opt, ImageView iv) {
        request.skipMemoryCache(!opt.memCache);
        request.diskCacheStrategy(opt.fileCache ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE);
        if (opt.preset != null) request.placeholder(new BitmapDrawable(iv.getResources(), opt.preset));
        if (opt.fallback > 0) request.error(opt.fallback);
    }

    /** Shows the image at url in the selected WebView, fitted to its width, on the given colour. */
    public AQuery webImage(String url, boolean zoom, boolean control, int color) {
        if (view instanceof WebView) {
            WebView wv = (WebView) view;
            wv.getSettings().setBuiltInZoomControls(zoom);
            wv.getSettings().setDisplayZoomControls(control);
            wv.setBackgroundColor(color);
            String css = String.format("#%06X", 0xFFFFFF & color);
            String html = "<html><body style=\"margin:0;padding:0;background-color:" + css + "\">"
                    + "<img src=\"" + url + "\" style=\"width:100%\"/></body></html>";
            wv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
        return this;
    }

    /** Fetches url and hands the body, as type, to the callback on the main thread. */
    public <T> AQuery ajax(String url, Class<T> type, AjaxCallback<T> callback) {
        // The view named by progress(int) is not shown for this request in this stub, whereas
        // AQuery shows it for the next ajax call as well as for images.
        callback.async(url, type);
        return this;
    }

    public View getView() {
        return view;
    }

    public TextView getTextView() {
        return (TextView) view;
    }

    public EditText getEditText() {
        return (EditText) view;
    }

    public Button getButton() {
        return (Button) view;
    }

    public Spinner getSpinner() {
        return (Spinner) view;
    }

    public ProgressBar getProgressBar() {
        return (ProgressBar) view;
    }

    public WebView getWebView() {
        return (WebView) view;
    }

    /** The selected TextView's text, or null. */
    public CharSequence getText() {
        return view instanceof TextView ? ((TextView) view).getText() : null;
    }
}
