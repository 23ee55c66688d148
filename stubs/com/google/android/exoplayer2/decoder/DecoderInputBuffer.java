// Stand-in for ExoPlayer 2.6.1: an input buffer of a decoder, growing its data as needed.
package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

/**
 * Unlike ExoPlayer's class, this has no crypto info, flip() or isEncrypted().
 */
public class DecoderInputBuffer extends Buffer {
    public static final int BUFFER_REPLACEMENT_MODE_DISABLED = 0;
    public static final int BUFFER_REPLACEMENT_MODE_NORMAL = 1;
    public static final int BUFFER_REPLACEMENT_MODE_DIRECT = 2;

    public ByteBuffer data;
    public long timeUs;
    private final int bufferReplacementMode;

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    /** Makes room for length more bytes, replacing data with a larger buffer if allowed. */
    public void ensureSpaceForWrite(int length) {
        if (data == null) {
            data = createReplacementByteBuffer(length);
            return;
        }
        int position = data.position();
        int required = position + length;
        if (data.capacity() >= required) {
            return;
        }
        ByteBuffer newData = createReplacementByteBuffer(required);
        data.flip();
        newData.put(data);
        data = newData;
    }

    private ByteBuffer createReplacementByteBuffer(int size) {
        if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_NORMAL) {
            return ByteBuffer.allocate(size);
        } else if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_DIRECT) {
            return ByteBuffer.allocateDirect(size);
        }
        throw new IllegalStateException("Buffer too small (" + (data == null ? 0 : data.capacity())
                + " < " + size + ")");
    }

    @Override
    public void clear() {
        super.clear();
        if (data != null) data.clear();
    }
}
