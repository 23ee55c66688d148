// Stand-in for ExoPlayer 2.6.1: a renderer. The stand-in player enables one with the format that the
// track selector chose and disables it on release; nothing is decoded or drawn.
package com.google.android.exoplayer2;

public interface Renderer extends RendererCapabilities {
    void setIndex(int index);

    /**
     * ExoPlayer's enable also takes a sample stream and positions.
     */
    void enable(Format format) throws ExoPlaybackException;

    void disable();
}
