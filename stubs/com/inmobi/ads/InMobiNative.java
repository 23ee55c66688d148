// Stand-in for InMobi's native ad (com.inmobi.ads.InMobiNative): an ad service, not rebuilt.
// load() answers through the listener on the main thread: "no fill" while the SDK is not
// initialised, else a plain native ad whose primary view is a text view with its title.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class InMobiNative {
    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);
        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
        void onAdStatusChanged(InMobiNative ad);
        void onUserWillLeaveApplication(InMobiNative ad);
        void onAdClicked(InMobiNative ad);
        void onAdImpressed(InMobiNative ad);
        void onMediaPlaybackComplete(InMobiNative ad);
        void onAdFullScreenDismissed(InMobiNative ad);
        void onAdFullScreenDisplayed(InMobiNative ad);
        void onAdFullScreenWillDisplay(InMobiNative ad);
    }

    private final long mPlacementId;
    private NativeAdListener mListener;
    private boolean mLoaded;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NativeAdListener listener = mListener;
                if (listener == null) return; // destroyed before the answer
                // Success rests only on init(); the real SDK requests an ad over the network and
                // can fail for other reasons.
                if (com.inmobi.sdk.InMobiSdk.isInitialized()) {
                    mLoaded = true;
                    listener.onAdLoadSucceeded(InMobiNative.this);
                } else {
                    listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.NO_FILL, "No fill: the SDK is not initialised"));
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
        mLoaded = false;
    }

    public String getAdTitle() {
        // Fixed text, not a title sent by the ad server.
        return mLoaded ? "Advertisement" : null;
    }

    public String getAdDescription() {
        return mLoaded ? "Placement " + mPlacementId : null;
    }

    /** The ad's view at the given width; reports an impression once it is handed out. */
    public View getPrimaryViewOfWidth(Context context, View convertView, ViewGroup parent, int width) {
        if (!mLoaded) return null;
        // A plain text view, not the media view the real SDK builds.
        TextView view = new TextView(context);
        view.setText(getAdTitle());
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mListener != null) mListener.onAdImpressed(this);
        return view;
    }
}
