// Stand-in for ExoPlayer 2.6.1: an HLS stream (see StandInMediaSource); it also carries the
// CEA-608 caption placeholder that HLS streams announce.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.StandInMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends StandInMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri playlistUri, Handler eventHandler,
                                                MediaSourceEventListener eventListener) {
            // The data source factory, handler and listener are ignored here, whereas ExoPlayer
            // fetches the playlist through that factory.
            return new HlsMediaSource(playlistUri);
        }
    }

    private HlsMediaSource(Uri uri) {
        super(uri, adaptiveTrackGroups(true));
    }
}
