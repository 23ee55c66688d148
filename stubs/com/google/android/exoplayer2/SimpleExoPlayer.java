// Stand-in for ExoPlayer 2.6.1: a player that plays a media source without decoding or drawing.
// On prepare it goes IDLE -> BUFFERING -> READY, publishes the source's timeline, offers the
// source's track groups to the track selector and enables the chosen renderers; while ready and
// playing its position follows the clock up to the end of the window, then it ends. Every event
// reaches the listeners through the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /**
     * Every event goes through the main looper here, whereas ExoPlayer's player uses the looper of
     * the thread that created it when that thread has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Renderer[] renderers;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final ComponentListener componentListener = new ComponentListener();
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoRendererEventListener> videoDebugListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AudioRendererEventListener> audioDebugListeners = new CopyOnWriteArraySet<>();

    private MediaSource mediaSource;
    private Timeline timeline = Timeline.EMPTY;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelectionArray trackSelections;
    private Format videoFormat;
    private Format audioFormat;
    private int audioSessionId = C.AUDIO_SESSION_ID_UNSET;
    private TextureView textureView;

    private boolean playWhenReady;
    private boolean shuffleModeEnabled;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long basePositionMs;
    private long baseRealtimeMs;
    private boolean released;
    /** Bumped on every prepare, seek and release, so stale posted steps are dropped. */
    private int operation;

    private final Runnable endOfWindowCheck = new Runnable() {
        @Override
        public void run() {
            checkEndOfWindow();
        }
    };

    protected SimpleExoPlayer(RenderersFactory renderersFactory, TrackSelector trackSelector,
                              LoadControl loadControl) {
        this.renderers = renderersFactory.createRenderers(handler, componentListener, componentListener);
        for (int i = 0; i < renderers.length; i++) {
            renderers[i].setIndex(i);
        }
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
        trackSelector.init(new TrackSelector.InvalidationListener() {
            @Override
            public void onTrackSelectionsInvalidated() {
                if (mediaSource != null && playbackState != STATE_IDLE) {
                    selectTracks();
                }
            }
        });
    }

    // Listeners.

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addMetadataOutput(MetadataOutput output) {
        // Metadata outputs added here never receive anything, since no metadata renderer is built,
        // whereas ExoPlayer's player feeds them from its metadata renderer.
        metadataOutputs.add(output);
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.add(listener);
    }

    public void addAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListeners.add(listener);
    }

    public void setVideoTextureView(TextureView textureView) {
        // The view is only stored here, whereas ExoPlayer's player also listens to its surface
        // texture and hands that surface to the video renderers.
        this.textureView = textureView;
    }

    public void clearVideoTextureView(TextureView textureView) {
        if (this.textureView == textureView) {
            this.textureView = null;
        }
    }

    // Playback control.

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) return;
        disableRenderers();
        this.mediaSource = mediaSource;
        if (resetPosition) {
            windowIndex = 0;
            basePositionMs = 0;
        }
        // resetState is ignored, so the timeline and tracks are always cleared and no listener
        // hears of the empty timeline; ExoPlayer's player keeps them when resetState is false and
        // reports the cleared timeline.
        timeline = Timeline.EMPTY;
        trackGroups = TrackGroupArray.EMPTY;
        trackSelections = new TrackSelectionArray(new TrackSelection[renderers.length]);
        setPlaybackState(STATE_BUFFERING);
        notifyLoadingChanged(true);
        final int op = ++operation;
        postEvent(new Runnable() {
            @Override
            public void run() {
                if (op != operation) return;
                onSourcePrepared();
            }
        });
    }

    private void onSourcePrepared() {
        timeline = mediaSource.getTimeline();
        if (timeline.isEmpty()) {
            windowIndex = 0;
            basePositionMs = 0;
        } else {
            windowIndex = Math.min(windowIndex, timeline.getWindowCount() - 1);
            basePositionMs = Math.min(basePositionMs, timeline.getWindowDurationMs(windowIndex));
        }
        final Timeline publishedTimeline = timeline;
        for (final Player.EventListener listener : listeners) {
            postEvent(new Runnable() {
                @Override
                public void run() {
                    // The manifest is always null here, whereas ExoPlayer's player passes the
                    // manifest its source reported.
                    listener.onTimelineChanged(publishedTimeline, null);
                }
            });
        }
        if (!selectTracks()) return;
        notifyLoadingChanged(false);
        setPlaybackState(timeline.isEmpty() ? STATE_ENDED : STATE_READY);
    }

    /** Offers the current window's track groups to the selector and enables the chosen renderers. */
    private boolean selectTracks() {
        trackGroups = timeline.isEmpty() ? TrackGroupArray.EMPTY : mediaSource.getTrackGroups(windowIndex);
        TrackSelection[] selections;
        try {
            selections = trackSelector.selectTracks(renderers, trackGroups);
            for (int i = 0; i < renderers.length; i++) {
                TrackSelection selection = selections[i];
                Format current = trackSelections.get(i) == null ? null : trackSelections.get(i).getSelectedFormat();
                if (selection == null) {
                    renderers[i].disable();
                } else if (selection.getSelectedFormat() != current) {
                    renderers[i].enable(selection.getSelectedFormat());
                }
            }
        } catch (ExoPlaybackException e) {
            onError(e);
            return false;
        }
        trackSelections = new TrackSelectionArray(selections);
        final TrackGroupArray publishedGroups = trackGroups;
        final TrackSelectionArray publishedSelections = trackSelections;
        for (final Player.EventListener listener : listeners) {
            postEvent(new Runnable() {
                @Override
                public void run() {
                    listener.onTracksChanged(publishedGroups, publishedSelections);
                }
            });
        }
        return true;
    }

    private void onError(final ExoPlaybackException e) {
        disableRenderers();
        ++operation;
        for (final Player.EventListener listener : listeners) {
            postEvent(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayerError(e);
                }
            });
        }
        setPlaybackState(STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        notifyStateChanged();
        scheduleEndOfWindowCheck();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (released) return;
        // An out-of-range window raises IndexOutOfBoundsException here, and any index is accepted
        // while the timeline is empty; ExoPlayer's player throws IllegalSeekPositionException,
        // also for a negative index on an empty timeline.
        if (!timeline.isEmpty() && (windowIndex < 0 || windowIndex >= timeline.getWindowCount())) {
            throw new IndexOutOfBoundsException("window " + windowIndex);
        }
        this.windowIndex = windowIndex;
        long duration = timeline.isEmpty() ? Long.MAX_VALUE : timeline.getWindowDurationMs(windowIndex);
        // A position of C.TIME_UNSET becomes 0 here, whereas ExoPlayer's player seeks to the
        // window's default position; a 90 s request in a 60 s window becomes 60 s.
        basePositionMs = Math.max(0, Math.min(positionMs, duration));
        baseRealtimeMs = SystemClock.elapsedRealtime();
        if (mediaSource == null || playbackState == STATE_IDLE) {
            return;
        }
        final boolean waitForSource = timeline.isEmpty();
        final int op = ++operation;
        setPlaybackState(STATE_BUFFERING);
        for (final Player.EventListener listener : listeners) {
            postEvent(new Runnable() {
                @Override
                public void run() {
                    listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
                    listener.onSeekProcessed();
                }
            });
        }
        postEvent(new Runnable() {
            @Override
            public void run() {
                if (op != operation) return;
                if (waitForSource) {
                    onSourcePrepared();
                } else {
                    setPlaybackState(STATE_READY);
                }
            }
        });
    }

    public void setShuffleModeEnabled(final boolean shuffleModeEnabled) {
        if (this.shuffleModeEnabled == shuffleModeEnabled) return;
        // Shuffle only notifies listeners here, and windows still follow in index order at the end
        // of each one, unlike ExoPlayer's shuffled order.
        this.shuffleModeEnabled = shuffleModeEnabled;
        for (final Player.EventListener listener : listeners) {
            postEvent(new Runnable() {
                @Override
                public void run() {
                    listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }
            });
        }
    }

    public void release() {
        ++operation;
        released = true;
        handler.removeCallbacks(endOfWindowCheck);
        disableRenderers();
        mediaSource = null;
        textureView = null;
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
        metadataOutputs.clear();
        videoDebugListeners.clear();
        audioDebugListeners.clear();
    }

    // Queries.

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : timeline.getWindowDurationMs(windowIndex);
    }

    public long getCurrentPosition() {
        long position = basePositionMs;
        if (playWhenReady && playbackState == STATE_READY) {
            position += SystemClock.elapsedRealtime() - baseRealtimeMs;
        }
        return timeline.isEmpty() ? position : Math.min(position, timeline.getWindowDurationMs(windowIndex));
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getBufferedPosition() {
        if (playbackState == STATE_IDLE || timeline.isEmpty()) {
            return getCurrentPosition();
        }
        // The buffered position is estimated as position plus the load control's maximum, capped
        // at the duration: 10 s into a 60 s window with 30000 ms gives 40 s; ExoPlayer's player
        // reports how far media has actually loaded.
        return Math.min(getDuration(), getCurrentPosition() + loadControl.getMaxBufferMs());
    }

    public int getBufferedPercentage() {
        long duration = getDuration();
        if (duration == C.TIME_UNSET || duration == 0) {
            return 0;
        }
        return (int) (getBufferedPosition() * 100 / duration);
    }

    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    public Format getAudioFormat() {
        return audioFormat;
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    // Internals.

    /** Posts to the main looper; nothing posted runs once the player is released. */
    private void postEvent(final Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) event.run();
            }
        });
    }

    private void disableRenderers() {
        for (Renderer renderer : renderers) {
            renderer.disable();
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState == state) return;
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
        playbackState = state;
        notifyStateChanged();
        scheduleEndOfWindowCheck();
    }

    private void notifyStateChanged() {
        final boolean pwr = playWhenReady;
        final int state = playbackState;
        for (final Player.EventListener listener : listeners) {
            postEvent(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayerStateChanged(pwr, state);
                }
            });
        }
    }

    private void notifyLoadingChanged(final boolean isLoading) {
        for (final Player.EventListener listener : listeners) {
            postEvent(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingChanged(isLoading);
                }
            });
        }
    }

    private void scheduleEndOfWindowCheck() {
        handler.removeCallbacks(endOfWindowCheck);
        if (playWhenReady && playbackState == STATE_READY && !timeline.isEmpty()) {
            long remaining = timeline.getWindowDurationMs(windowIndex) - getCurrentPosition();
            handler.postDelayed(endOfWindowCheck, Math.max(0, remaining));
        }
    }

    /** At the end of a window, playback moves to the next window or the player ends. */
    private void checkEndOfWindow() {
        if (released || playbackState != STATE_READY || timeline.isEmpty()) return;
        if (getCurrentPosition() < timeline.getWindowDurationMs(windowIndex)) {
            scheduleEndOfWindowCheck();
            return;
        }
        if (windowIndex + 1 < timeline.getWindowCount()) {
            windowIndex++;
            basePositionMs = 0;
            baseRealtimeMs = SystemClock.elapsedRealtime();
            for (final Player.EventListener listener : listeners) {
                postEvent(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
                    }
                });
            }
            selectTracks();
            scheduleEndOfWindowCheck();
        } else {
            setPlaybackState(STATE_ENDED);
        }
    }

    private final class ComponentListener implements VideoRendererEventListener, AudioRendererEventListener {
        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                              long initializationDurationMs) {
            for (VideoRendererEventListener listener : videoDebugListeners) {
                listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
            }
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            videoFormat = format;
            for (VideoRendererEventListener listener : videoDebugListeners) {
                listener.onVideoInputFormatChanged(format);
            }
            for (VideoListener listener : videoListeners) {
                // Both events fire at once on every input-format change, with rotation 0;
                // ExoPlayer's player reports the size from decoded output, and the first frame
                // only once one reaches a surface.
                listener.onVideoSizeChanged(format.width, format.height, 0, format.pixelWidthHeightRatio);
                listener.onRenderedFirstFrame();
            }
        }

        @Override
        public void onVideoDisabled() {
            videoFormat = null;
            for (VideoRendererEventListener listener : videoDebugListeners) {
                listener.onVideoDisabled();
            }
        }

        @Override
        public void onAudioSessionId(int sessionId) {
            audioSessionId = sessionId;
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioSessionId(sessionId);
            }
        }

        @Override
        public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                                              long initializationDurationMs) {
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
            }
        }

        @Override
        public void onAudioInputFormatChanged(Format format) {
            audioFormat = format;
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioInputFormatChanged(format);
            }
        }

        @Override
        public void onAudioDisabled() {
            audioFormat = null;
            audioSessionId = C.AUDIO_SESSION_ID_UNSET;
            for (AudioRendererEventListener listener : audioDebugListeners) {
                listener.onAudioDisabled();
            }
        }
    }
}
