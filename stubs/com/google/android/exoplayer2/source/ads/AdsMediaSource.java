// Stand-in for ExoPlayer 2.6.1: content with ads inserted by an AdsLoader. With no ad playback
// in the stand-in, it plays the content source.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.io.IOException;

public final class AdsMediaSource implements MediaSource {

    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri, Handler handler, MediaSourceEventListener listener);

        int[] getSupportedTypes();
    }

    public interface EventListener extends MediaSourceEventListener {
        void onAdLoadError(IOException error);

        void onAdClicked();

        void onAdTapped();
    }

    private final MediaSource contentMediaSource;

    public AdsMediaSource(MediaSource contentMediaSource, MediaSourceFactory adMediaSourceFactory,
                          AdsLoader adsLoader, ViewGroup adUiViewGroup, Handler eventHandler,
                          EventListener eventListener) {
        // The ad factory, loader, ad view group, handler and listener are dropped unused, whereas
        // ExoPlayer hands the loader the player and view group so it can fetch ads.
        this.contentMediaSource = contentMediaSource;
    }

    @Override
    public Timeline getTimeline() {
        return contentMediaSource.getTimeline();
    }

    @Override
    public TrackGroupArray getTrackGroups(int windowIndex) {
        return contentMediaSource.getTrackGroups(windowIndex);
    }
}
