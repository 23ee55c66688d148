// Stand-in for ExoPlayer 2.6.1: measures bandwidth from the transfers it is told about; the
// estimate is the rate over the last completed transfers (about the last 2 MB).
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

import java.util.ArrayDeque;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private static final long WINDOW_BYTES = 2 * 1024 * 1024;

    private final ArrayDeque<long[]> samples = new ArrayDeque<>(); // {bytes, millis}
    private long sampleBytes;
    private long sampleMillis;
    private int activeTransfers;
    private long transferStartMs;
    private long transferBytes;
    private long bitrateEstimate = NO_ESTIMATE;

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (activeTransfers++ == 0) {
            transferStartMs = SystemClock.elapsedRealtime();
            transferBytes = 0;
        }
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        transferBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (activeTransfers == 0 || --activeTransfers > 0) return;
        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - transferStartMs);
        if (transferBytes > 0) {
            samples.addLast(new long[]{transferBytes, elapsed});
            sampleBytes += transferBytes;
            sampleMillis += elapsed;
            while (samples.size() > 1 && sampleBytes - samples.peekFirst()[0] >= WINDOW_BYTES) {
                long[] old = samples.removeFirst();
                sampleBytes -= old[0];
                sampleMillis -= old[1];
            }
            // ExoPlayer gives a size-weighted median of per-transfer rates, and none until enough
            // time or bytes have passed; this stub gives total bits over total time of the kept
            // samples, from the first transfer with bytes.
            bitrateEstimate = sampleBytes * 8000 / sampleMillis;
        }
    }
}
