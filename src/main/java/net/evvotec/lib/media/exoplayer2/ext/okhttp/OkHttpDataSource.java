/*
 * Each open builds a request from the DataSpec and the default properties, runs it synchronously
 * on the given client, and keeps the response and its body stream. read pulls from that stream and
 * close releases the body, so calls must go open, then reads, then close. The listener hears of
 * the start after a successful open, of each positive read, and of the end only when a stream was
 * open.
 */
package net.evvotec.lib.media.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An HttpDataSource on OkHttp. Ranges are requested with a Range header; any non-2xx answer fails
 * the open with an IOException.
 */
public class OkHttpDataSource implements HttpDataSource {

    private final OkHttpClient client;
    private final String userAgent;
    private final TransferListener listener;
    private final RequestProperties defaultRequestProperties;

    private Response response;
    private InputStream responseByteStream;

    public OkHttpDataSource(OkHttpClient client, String userAgent, TransferListener listener,
                            RequestProperties defaultRequestProperties) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        if (defaultRequestProperties != null) {
            // Default properties go first; header replaces same-named values, so the User-Agent
            // set below always wins over a default one.
            for (Map.Entry<String, String> property : defaultRequestProperties.getSnapshot().entrySet()) {
                builder.header(property.getKey(), property.getValue());
            }
        }
        // Range is sent only when needed. Position 100 with length 50 gives "bytes=100-149",
        // position 100 with unset length gives "bytes=100-", and position 0 with unset length
        // sends no header.
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String rangeRequest = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                rangeRequest += (dataSpec.position + dataSpec.length - 1);
            }
            builder.addHeader("Range", rangeRequest);
        }
        builder.header("User-Agent", userAgent);

        // execute blocks the calling thread until the response headers arrive.
        response = client.newCall(builder.build()).execute();
        // Any 2xx code counts as success, so a 206 partial answer to a Range request passes.
        if (!response.isSuccessful()) {
            // The code is read before closeQuietly, which sets response to null.
            int code = response.code();
            // The body is closed before throwing, so the failed response does not hold its
            // connection.
            closeQuietly();
            throw new IOException("Response code: " + code + " for " + dataSpec.uri);
        }
        responseByteStream = response.body().byteStream();
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        // A length OkHttp reports as negative (unknown) becomes C.LENGTH_UNSET; for a range answer
        // it is the length of the returned part.
        long contentLength = response.body().contentLength();
        return contentLength >= 0 ? contentLength : C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length read returns 0 without touching the stream.
        if (readLength == 0) {
            return 0;
        }
        // At end of stream the -1 from the stream is passed on; the listener is told only of
        // positive counts.
        int read = responseByteStream.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        // Returns the URL of the request that produced the final response, so redirects followed
        // by OkHttp are reflected; it is null before open and after close.
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public void close() throws IOException {
        // Only a source with an open stream closes and reports onTransferEnd, so each end pairs
        // with a start from open.
        if (responseByteStream != null) {
            closeQuietly();
            if (listener != null) {
                listener.onTransferEnd(this);
            }
        }
    }

    /**
     * Both fields are nulled, so a second close finds no stream and does nothing.
     */
    private void closeQuietly() {
        if (response != null) {
            response.body().close();
        }
        response = null;
        responseByteStream = null;
    }
}
