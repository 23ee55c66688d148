// Stand-in for AQuery's image callback (com.androidquery.callback.BitmapAjaxCallback): only
// clearCache(), which frees the memory cache that AQuery's images are handed to (Glide's).
package com.androidquery.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.util.AQUtility;
import com.bumptech.glide.Glide;

public class BitmapAjaxCallback {
    public static void clearCache() {
        final Context context = AQUtility.getContext();
        if (context == null) return;
        Runnable clear = new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        };
        // Off the main thread this only posts the clearing; AQuery clears at once.
        if (Looper.myLooper() == Looper.getMainLooper()) clear.run();
        else new Handler(Looper.getMainLooper()).post(clear);
    }
}
