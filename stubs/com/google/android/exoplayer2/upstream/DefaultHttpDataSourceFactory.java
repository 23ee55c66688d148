// Stand-in for ExoPlayer 2.6.1: makes DefaultHttpDataSources.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final String userAgent;
    private final TransferListener listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // Unlike ExoPlayer's factory, no timeouts or redirect setting are passed.
        return new DefaultHttpDataSource(userAgent, listener, defaultRequestProperties);
    }
}
