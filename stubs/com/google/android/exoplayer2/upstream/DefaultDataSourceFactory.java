// Stand-in for ExoPlayer 2.6.1: makes data sources for any URI. The stand-in reads through the
// base (HTTP) factory's source; it has no file, asset or content readers of its own.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
        // The context and listener are dropped; ExoPlayer passes the listener on to each source it
        // makes.
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return baseDataSourceFactory.createDataSource();
    }
}
