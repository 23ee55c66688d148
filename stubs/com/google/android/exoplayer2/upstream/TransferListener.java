// Stand-in for ExoPlayer 2.6.1: told about data transfers of a data source.
package com.google.android.exoplayer2.upstream;

/**
 * ExoPlayer's interface is generic in the source type; here the source is Object.
 */
public interface TransferListener {
    void onTransferStart(Object source, DataSpec dataSpec);

    void onBytesTransferred(Object source, int bytesTransferred);

    void onTransferEnd(Object source);
}
