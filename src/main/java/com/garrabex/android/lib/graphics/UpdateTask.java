/*
 * Runnable that calls PanoramaRenderer.update on the renderer it was given, so that update can be
 * posted to another thread or queue.
 */
package com.garrabex.android.lib.graphics;

final class UpdateTask implements Runnable {
    private PanoramaRenderer renderer;

    UpdateTask(PanoramaRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        PanoramaRenderer.update(renderer);
    }
}
