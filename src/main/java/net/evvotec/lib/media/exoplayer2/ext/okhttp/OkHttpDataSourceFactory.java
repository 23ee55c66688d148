/*
 * HttpDataSource.BaseFactory supplies the default request properties, and this factory passes
 * them, together with the fixed client, user agent and listener, into each new OkHttpDataSource.
 */
package net.evvotec.lib.media.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.OkHttpClient;

/**
 * Makes OkHttpDataSources on the app's shared OkHttpClient, so media requests use its
 * connection pool, certificate pinning and cookies.
 */
public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    /**
     * Shared by every source this factory creates.
     */
    private final OkHttpClient client;
    private final String userAgent;
    private final TransferListener listener;

    /**
     * @param client The client for every request.
     * @param userAgent The User-Agent header value.
     * @param listener Told about transfers (for example a bandwidth meter), or null.
     */
    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, TransferListener listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected OkHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // Each call gives a new source. The properties object is passed on and read again at every
        // open, so properties set later apply to later opens.
        return new OkHttpDataSource(client, userAgent, listener, defaultRequestProperties);
    }
}
