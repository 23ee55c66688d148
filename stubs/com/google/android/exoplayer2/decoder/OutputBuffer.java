// Stand-in for ExoPlayer 2.6.1: an output buffer of a decoder, handed back with release().
package com.google.android.exoplayer2.decoder;

public abstract class OutputBuffer extends Buffer {
    public long timeUs;

    public abstract void release();
}
