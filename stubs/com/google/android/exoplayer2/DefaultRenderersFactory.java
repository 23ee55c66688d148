// Stand-in for ExoPlayer 2.6.1: video, audio and text renderers, in that order. Subclasses add
// extension renderers in the build methods.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class DefaultRenderersFactory implements RenderersFactory {
    public static final long DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS = 5000;

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private final Context context;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final int extensionRendererMode;

    public DefaultRenderersFactory(Context context,
                                   DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                   int extensionRendererMode) {
        this.context = context;
        this.drmSessionManager = drmSessionManager;
        this.extensionRendererMode = extensionRendererMode;
    }

    @Override
    public Renderer[] createRenderers(Handler eventHandler,
                                      VideoRendererEventListener videoRendererEventListener,
                                      AudioRendererEventListener audioRendererEventListener) {
        ArrayList<Renderer> renderers = new ArrayList<>();
        buildVideoRenderers(context, drmSessionManager, DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS,
                eventHandler, videoRendererEventListener, extensionRendererMode, renderers);
        buildAudioRenderers(context, drmSessionManager, eventHandler, audioRendererEventListener,
                extensionRendererMode, renderers);
        // ExoPlayer's factory also adds a metadata renderer here, whereas this one stops after a
        // text renderer that is given no output.
        renderers.add(new TextRenderer());
        return renderers.toArray(new Renderer[renderers.size()]);
    }

    protected void buildVideoRenderers(Context context,
                                       DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       long allowedVideoJoiningTimeMs, Handler eventHandler,
                                       VideoRendererEventListener eventListener,
                                       int extensionRendererMode, ArrayList<Renderer> out) {
        // The DRM manager, joining time and extension mode are ignored here and in the audio
        // method; ExoPlayer's factory passes them on and may add extension renderers.
        out.add(new MediaCodecVideoRenderer(context, eventHandler, eventListener));
    }

    protected void buildAudioRenderers(Context context,
                                       DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
                                       Handler eventHandler, AudioRendererEventListener eventListener,
                                       int extensionRendererMode, ArrayList<Renderer> out) {
        out.add(new MediaCodecAudioRenderer(eventHandler, eventListener));
    }
}
