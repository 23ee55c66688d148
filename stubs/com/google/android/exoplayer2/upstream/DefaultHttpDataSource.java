// Stand-in for ExoPlayer 2.6.1: an HttpDataSource over HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {
    private final String userAgent;
    private final TransferListener listener;
    private final RequestProperties defaultRequestProperties;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private DataSpec dataSpec;

    public DefaultHttpDataSource(String userAgent, TransferListener listener,
                                 RequestProperties defaultRequestProperties) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        if (defaultRequestProperties != null) {
            for (Map.Entry<String, String> e : defaultRequestProperties.getSnapshot().entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        connection.setRequestProperty("User-Agent", userAgent);
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-"
                    + (dataSpec.length != C.LENGTH_UNSET ? dataSpec.position + dataSpec.length - 1 : "");
            connection.setRequestProperty("Range", range);
        }
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            // ExoPlayer throws its InvalidResponseCodeException here; this stub throws a plain
            // IOException.
            throw new IOException("Response code: " + code);
        }
        inputStream = connection.getInputStream();
        if (listener != null) listener.onTransferStart(this, dataSpec);
        // ExoPlayer skips ahead when a server answers 200 to a range request and stops reads at
        // the computed length; this stub does neither and returns Content-Length as sent.
        long length = connection.getContentLength();
        return length >= 0 ? length : C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = inputStream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) listener.onBytesTransferred(this, read);
        return read;
    }

    @Override
    public Uri getUri() {
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
                if (listener != null) listener.onTransferEnd(this);
            }
        } finally {
            inputStream = null;
            if (connection != null) connection.disconnect();
            connection = null;
        }
    }
}
