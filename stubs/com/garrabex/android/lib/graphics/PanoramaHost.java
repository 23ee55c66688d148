// Stand-in for the 360-degree PF SDK's renderer host (com.garrabex.android.lib.graphics.PanoramaHost),
// which the project's PanoramaGLView implements: the view that the renderer asks to redraw.
package com.garrabex.android.lib.graphics;

public interface PanoramaHost {
    void requestRender();
}
