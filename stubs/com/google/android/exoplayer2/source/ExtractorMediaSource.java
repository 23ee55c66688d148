// Stand-in for ExoPlayer 2.6.1: a progressive media file (see StandInMediaSource).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource extends StandInMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler,
                                                      MediaSourceEventListener eventListener) {
            // The handler and listener are ignored here, so no load events are reported.
            return new ExtractorMediaSource(uri);
        }
    }

    private ExtractorMediaSource(Uri uri) {
        super(uri, progressiveTrackGroups());
    }
}
