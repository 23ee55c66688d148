// Stand-in for ExoPlayer 2.6.1: platform MediaCrypto (the stand-in plays no protected content).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
    private FrameworkMediaCrypto() {}
}
