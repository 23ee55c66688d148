// Stand-in for ExoPlayer 2.6.1: base of the stand-in renderers (track type, index, enabled format).
package com.google.android.exoplayer2;

public abstract class BaseRenderer implements Renderer {
    private final int trackType;
    private int index;
    private Format format;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }

    @Override
    public final void setIndex(int index) {
        this.index = index;
    }

    protected final int getIndex() {
        return index;
    }

    @Override
    public int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException {
        return ADAPTIVE_NOT_SUPPORTED;
    }

    @Override
    public final void enable(Format format) throws ExoPlaybackException {
        // Re-enabling an enabled renderer disables it first here; ExoPlayer's BaseRenderer instead
        // fails a state check, as its disable also does when the renderer is not enabled.
        if (this.format != null) {
            disable();
        }
        onEnabled(format);
        this.format = format;
    }

    @Override
    public final void disable() {
        if (format != null) {
            format = null;
            onDisabled();
        }
    }

    protected abstract void onEnabled(Format format) throws ExoPlaybackException;

    protected void onDisabled() {
    }
}
