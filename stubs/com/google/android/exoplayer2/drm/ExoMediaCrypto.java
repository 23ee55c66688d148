// Stand-in for ExoPlayer 2.6.1: crypto state of protected content.
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
