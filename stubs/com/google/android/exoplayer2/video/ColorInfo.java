// Stand-in for ExoPlayer 2.6.1: colour information of a video.
package com.google.android.exoplayer2.video;

public final class ColorInfo {
    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;

    /**
     * ExoPlayer's also takes and keeps HDR static info bytes; this one has no such field.
     */
    public ColorInfo(int colorSpace, int colorRange, int colorTransfer) {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
    }
}
