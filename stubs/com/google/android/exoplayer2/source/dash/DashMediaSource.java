// Stand-in for ExoPlayer 2.6.1: a DASH stream (see StandInMediaSource).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.StandInMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource extends StandInMediaSource {

    public static final class Factory {
        private final DashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DashChunkSource.Factory chunkSourceFactory,
                       DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri, Handler eventHandler,
                                                 MediaSourceEventListener eventListener) {
            // Both stored factories, the handler and the listener are ignored here, whereas
            // ExoPlayer loads the manifest and its chunks through those factories and reports
            // events to the listener.
            return new DashMediaSource(manifestUri);
        }
    }

    private DashMediaSource(Uri uri) {
        super(uri, adaptiveTrackGroups(false));
    }
}
