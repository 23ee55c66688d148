// Stand-in for ExoPlayer 2.6.1: a decoder with fixed pools of input and output buffers. The
// stand-in player feeds no samples, so it keeps the pools and their lifecycle but runs no decode
// thread.
package com.google.android.exoplayer2.decoder;

import java.util.ArrayDeque;

public abstract class SimpleDecoder<I extends DecoderInputBuffer, O extends OutputBuffer,
        E extends Exception> {

    private final ArrayDeque<I> availableInputBuffers = new ArrayDeque<>();
    private final ArrayDeque<O> availableOutputBuffers = new ArrayDeque<>();
    private final I[] inputBuffers;
    private boolean released;

    /**
     * No decode thread is started here, unlike ExoPlayer's SimpleDecoder, so this class never
     * calls decode.
     */
    protected SimpleDecoder(I[] inputBuffers, O[] outputBuffers) {
        this.inputBuffers = inputBuffers;
        for (int i = 0; i < inputBuffers.length; i++) {
            inputBuffers[i] = createInputBuffer();
            availableInputBuffers.add(inputBuffers[i]);
        }
        for (int i = 0; i < outputBuffers.length; i++) {
            outputBuffers[i] = createOutputBuffer();
            availableOutputBuffers.add(outputBuffers[i]);
        }
    }

    public abstract String getName();

    /** Sizes every input buffer's data; call before the first input buffer is handed out. */
    protected final void setInitialInputBufferSize(int size) {
        if (availableInputBuffers.size() != inputBuffers.length) {
            throw new IllegalStateException("input buffers already in use");
        }
        for (I inputBuffer : inputBuffers) {
            inputBuffer.ensureSpaceForWrite(size);
        }
    }

    protected void releaseOutputBuffer(O outputBuffer) {
        synchronized (availableOutputBuffers) {
            outputBuffer.clear();
            if (!released) {
                availableOutputBuffers.add(outputBuffer);
            }
        }
    }

    /**
     * This only marks the decoder released and drops the pooled buffers, while ExoPlayer's version
     * also stops and joins its decode thread.
     */
    public void release() {
        synchronized (availableOutputBuffers) {
            released = true;
            availableInputBuffers.clear();
            availableOutputBuffers.clear();
        }
    }

    protected abstract I createInputBuffer();

    protected abstract O createOutputBuffer();

    protected abstract E decode(I inputBuffer, O outputBuffer, boolean reset);
}
