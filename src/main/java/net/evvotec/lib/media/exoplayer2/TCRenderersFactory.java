/*
 * Adds an FFmpegVideoRenderer to DefaultRenderersFactory's video renderer list, at a position
 * chosen by the extension mode. The player offers each track to renderers in list order, which is
 * why the position decides which decoder is used.
 */
package net.evvotec.lib.media.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegLibrary;
import net.evvotec.lib.media.exoplayer2.ext.ffmpeg3.FFmpegVideoRenderer;

/**
 * The default renderers plus the FFmpeg software video renderer when the FFmpeg libraries are
 * available. With EXTENSION_RENDERER_MODE_PREFER the FFmpeg renderer goes before the MediaCodec
 * renderer, so it wins the video tracks; with EXTENSION_RENDERER_MODE_ON it goes after, as a
 * fallback for formats MediaCodec cannot play.
 */
public class TCRenderersFactory extends DefaultRenderersFactory {
    private static final String TAG = "TCRenderersFactory";

    public TCRenderersFactory(Context context,
                              DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                              int extensionRendererMode) {
        super(context, drmSessionManager, extensionRendererMode);
    }

    @Override
    protected void buildVideoRenderers(Context context,
                                       DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       long allowedVideoJoiningTimeMs, Handler eventHandler,
                                       VideoRendererEventListener eventListener,
                                       int extensionRendererMode, ArrayList<Renderer> out) {
        // The superclass fills out first, so out.size() counts the video renderers it added.
        super.buildVideoRenderers(context, drmSessionManager, allowedVideoJoiningTimeMs,
                eventHandler, eventListener, extensionRendererMode, out);
        // With extension renderers off, the list stays exactly as the superclass built it.
        if (extensionRendererMode == EXTENSION_RENDERER_MODE_OFF) {
            return;
        }
        // Without the native libraries, only a warning is logged and no software renderer is
        // added.
        if (!FFmpegLibrary.isAvailable()) {
            Log.w(TAG, "FFmpeg libraries not available, software video decoding disabled");
            return;
        }
        // Example: if the list holds one renderer, PREFER inserts at index 0, ahead of it, and ON
        // appends at index 1, after it.
        int extensionRendererIndex = out.size();
        if (extensionRendererMode == EXTENSION_RENDERER_MODE_PREFER) {
            extensionRendererIndex--;
        }
        // Shares the event handler and listener of the default renderers, so decoder start and
        // disable events from FFmpeg reach the same listener.
        out.add(extensionRendererIndex, new FFmpegVideoRenderer(eventHandler, eventListener));
        Log.i(TAG, "Loaded FFmpegVideoRenderer");
    }
}
