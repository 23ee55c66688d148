// Stand-in for ExoPlayer 2.6.1: the default choice per renderer. Video: an adaptive selection of
// the playable tracks of a group when a factory is given and the renderer can adapt, else the
// largest playable track. Audio: the first playable track (preferred language first). Text: only
// a track in the preferred text language.
package com.google.android.exoplayer2.trackselection;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class Parameters {
        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;

        public Parameters() {
            this(null, null);
        }

        public Parameters(String preferredAudioLanguage, String preferredTextLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.preferredTextLanguage = preferredTextLanguage;
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    /**
     * These are always the defaults, with no languages, and there is no setParameters as in
     * ExoPlayer, so no preferred language is ever set here.
     */
    private final Parameters parameters = new Parameters();

    public DefaultTrackSelector() {
        this((TrackSelection.Factory) null);
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @Override
    protected TrackSelection[] selectTracks(RendererCapabilities[] rendererCapabilities,
                                            TrackGroupArray[] rendererTrackGroupArrays,
                                            int[][][] rendererFormatSupports) throws ExoPlaybackException {
        TrackSelection[] selections = new TrackSelection[rendererCapabilities.length];
        boolean videoSelected = false;
        boolean audioSelected = false;
        boolean textSelected = false;
        for (int i = 0; i < rendererCapabilities.length; i++) {
            TrackGroupArray groups = rendererTrackGroupArrays[i];
            if (groups.length == 0) continue;
            switch (rendererCapabilities[i].getTrackType()) {
                case C.TRACK_TYPE_VIDEO:
                    if (!videoSelected) {
                        selections[i] = selectVideoTrack(rendererCapabilities[i], groups,
                                rendererFormatSupports[i], parameters, adaptiveTrackSelectionFactory);
                        videoSelected = selections[i] != null;
                    }
                    break;
                case C.TRACK_TYPE_AUDIO:
                    if (!audioSelected) {
                        // Without a language match the first playable track is taken, whereas
                        // ExoPlayer also ranks audio tracks by their default flag.
                        selections[i] = selectByLanguage(groups, rendererFormatSupports[i],
                                parameters.preferredAudioLanguage, true);
                        audioSelected = selections[i] != null;
                    }
                    break;
                case C.TRACK_TYPE_TEXT:
                    if (!textSelected) {
                        selections[i] = selectByLanguage(groups, rendererFormatSupports[i],
                                parameters.preferredTextLanguage, false);
                        textSelected = selections[i] != null;
                    }
                    break;
                default:
                    break;
            }
        }
        return selections;
    }

    protected TrackSelection selectVideoTrack(RendererCapabilities rendererCapabilities,
                                              TrackGroupArray groups, int[][] formatSupport,
                                              Parameters params,
                                              TrackSelection.Factory adaptiveTrackSelectionFactory)
            throws ExoPlaybackException {
        if (adaptiveTrackSelectionFactory != null) {
            for (int g = 0; g < groups.length; g++) {
                int[] playable = playableTracks(formatSupport[g]);
                boolean canAdapt = false;
                // Tracks of different MIME types can be mixed in one adaptive selection here,
                // which ExoPlayer allows only when mixed-MIME adaptiveness is turned on.
                for (int t : playable) {
                    canAdapt |= (formatSupport[g][t] & RendererCapabilities.ADAPTIVE_SUPPORT_MASK)
                            != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
                }
                if (playable.length > 1 && canAdapt) {
                    return adaptiveTrackSelectionFactory.createTrackSelection(groups.get(g), playable);
                }
            }
        }
        TrackGroup bestGroup = null;
        int bestTrack = C.INDEX_UNSET;
        long bestPixels = -1;
        int bestBitrate = -1;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            // Only fully handled tracks count here, whereas ExoPlayer by default falls back to
            // tracks that exceed the renderer's capabilities when none is handled.
            for (int t : playableTracks(formatSupport[g])) {
                Format format = group.getFormat(t);
                long pixels = (long) Math.max(format.width, 0) * Math.max(format.height, 0);
                if (pixels > bestPixels || (pixels == bestPixels && format.bitrate > bestBitrate)) {
                    bestGroup = group;
                    bestTrack = t;
                    bestPixels = pixels;
                    bestBitrate = format.bitrate;
                }
            }
        }
        return bestGroup == null ? null : new FixedTrackSelection(bestGroup, bestTrack);
    }

    private static TrackSelection selectByLanguage(TrackGroupArray groups, int[][] formatSupport,
                                                   String preferredLanguage, boolean fallbackToFirst) {
        TrackGroup firstGroup = null;
        int firstTrack = C.INDEX_UNSET;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t : playableTracks(formatSupport[g])) {
                if (!TextUtils.isEmpty(preferredLanguage)
                        && preferredLanguage.equalsIgnoreCase(group.getFormat(t).language)) {
                    return new FixedTrackSelection(group, t);
                }
                if (firstGroup == null) {
                    firstGroup = group;
                    firstTrack = t;
                }
            }
        }
        // For text, fallbackToFirst is false, and the preferred text language is always null, so
        // no text track is ever chosen here, whereas ExoPlayer also picks default or forced text
        // tracks.
        return fallbackToFirst && firstGroup != null ? new FixedTrackSelection(firstGroup, firstTrack) : null;
    }

    private static int[] playableTracks(int[] support) {
        int count = 0;
        int[] tracks = new int[support.length];
        for (int t = 0; t < support.length; t++) {
            if ((support[t] & RendererCapabilities.FORMAT_HANDLED_MASK) == RendererCapabilities.FORMAT_HANDLED) {
                tracks[count++] = t;
            }
        }
        return java.util.Arrays.copyOf(tracks, count);
    }
}
