// Stand-in for ExoPlayer 2.6.1: maps each track group to the renderer that supports it best,
// then lets a subclass choose per renderer; overrides and disabled renderers set by the app win.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class MappingTrackSelector extends TrackSelector {

    /** An app's choice of tracks in one group, replacing the selector's own. */
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public TrackSelection createTrackSelection(TrackGroupArray groups) {
            return factory.createTrackSelection(groups.get(groupIndex), tracks);
        }
    }

    /** The mapping of the last selection. */
    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS = 2;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        public final int length;
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;
        private final int[] mixedMimeTypeAdaptiveSupport;
        private final int[][][] formatSupport;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups,
                        int[] mixedMimeTypeAdaptiveSupport, int[][][] formatSupport) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.mixedMimeTypeAdaptiveSupport = mixedMimeTypeAdaptiveSupport;
            this.formatSupport = formatSupport;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getRendererSupport(int rendererIndex) {
            int best = RENDERER_SUPPORT_NO_TRACKS;
            for (int[] groupSupport : formatSupport[rendererIndex]) {
                for (int support : groupSupport) {
                    int level;
                    switch (support & RendererCapabilities.FORMAT_HANDLED_MASK) {
                        case RendererCapabilities.FORMAT_HANDLED:
                            return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                        case RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES:
                            level = RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS;
                            break;
                        default:
                            level = RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
                            break;
                    }
                    best = Math.max(best, level);
                }
            }
            return best;
        }

        public int getTrackTypeRendererSupport(int trackType) {
            int best = RENDERER_SUPPORT_NO_TRACKS;
            for (int i = 0; i < length; i++) {
                if (rendererTrackTypes[i] == trackType) {
                    best = Math.max(best, getRendererSupport(i));
                }
            }
            return best;
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return formatSupport[rendererIndex][groupIndex][trackIndex]
                    & RendererCapabilities.FORMAT_HANDLED_MASK;
        }

        /** Adaptive support over the group's playable tracks (and over-capability ones if asked). */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex,
                                      boolean includeCapabilitiesExceededTracks) {
            int[] support = formatSupport[rendererIndex][groupIndex];
            TrackGroup group = trackGroups[rendererIndex].get(groupIndex);
            int adaptiveSupport = RendererCapabilities.ADAPTIVE_SEAMLESS;
            String firstMimeType = null;
            boolean mixedMimeTypes = false;
            int eligible = 0;
            for (int i = 0; i < support.length; i++) {
                int handled = support[i] & RendererCapabilities.FORMAT_HANDLED_MASK;
                if (handled == RendererCapabilities.FORMAT_HANDLED || (includeCapabilitiesExceededTracks
                        && handled == RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES)) {
                    String mimeType = group.getFormat(i).sampleMimeType;
                    if (eligible++ == 0) {
                        firstMimeType = mimeType;
                    } else if (mimeType == null ? firstMimeType != null : !mimeType.equals(firstMimeType)) {
                        mixedMimeTypes = true;
                    }
                    adaptiveSupport = Math.min(adaptiveSupport, support[i] & RendererCapabilities.ADAPTIVE_SUPPORT_MASK);
                }
            }
            if (eligible < 2) {
                return RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
            }
            return mixedMimeTypes
                    ? Math.min(adaptiveSupport, mixedMimeTypeAdaptiveSupport[rendererIndex]) : adaptiveSupport;
        }
    }

    private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new SparseArray<>();
    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();
    private MappedTrackInfo currentMappedTrackInfo;

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (rendererDisabledFlags.get(rendererIndex) == disabled) return;
        rendererDisabledFlags.put(rendererIndex, disabled);
        invalidate();
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
                                           SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            selectionOverrides.put(rendererIndex, overrides);
        }
        // Invalidates even when this exact override is already set, whereas ExoPlayer returns
        // early and skips the new selection in that case.
        overrides.put(groups, override);
        invalidate();
    }

    public final boolean hasSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides != null && overrides.containsKey(groups);
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides != null ? overrides.get(groups) : null;
    }

    /**
     * Only this per-renderer form exists here; ExoPlayer can also clear one group's override or
     * the overrides of all renderers.
     */
    public final void clearSelectionOverrides(int rendererIndex) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null || overrides.isEmpty()) return;
        overrides.clear();
        invalidate();
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final TrackSelection[] selectTracks(RendererCapabilities[] renderers,
                                               TrackGroupArray trackGroups) throws ExoPlaybackException {
        int rendererCount = renderers.length;
        // Each group goes to the renderer reporting the best support for any of its formats; the
        // first renderer wins a tie. Groups no renderer can play at all are left out.
        TrackGroup[][] groupsPerRenderer = new TrackGroup[rendererCount + 1][trackGroups.length];
        int[][][] supportPerRenderer = new int[rendererCount + 1][trackGroups.length][];
        int[] groupCounts = new int[rendererCount + 1];
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            int bestRenderer = rendererCount;
            int bestLevel = RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
            for (int r = 0; r < rendererCount; r++) {
                for (int t = 0; t < group.length; t++) {
                    int level = renderers[r].supportsFormat(group.getFormat(t))
                            & RendererCapabilities.FORMAT_HANDLED_MASK;
                    if (level > bestLevel) {
                        bestLevel = level;
                        bestRenderer = r;
                    }
                }
            }
            int[] support = new int[group.length];
            if (bestRenderer < rendererCount) {
                for (int t = 0; t < group.length; t++) {
                    support[t] = renderers[bestRenderer].supportsFormat(group.getFormat(t));
                }
            }
            // Groups no renderer supports fill the extra slot at index rendererCount, which is
            // dropped below, whereas ExoPlayer keeps them as unassociated track groups.
            int slot = groupCounts[bestRenderer]++;
            groupsPerRenderer[bestRenderer][slot] = group;
            supportPerRenderer[bestRenderer][slot] = support;
        }

        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererCount];
        int[][][] rendererFormatSupport = new int[rendererCount][][];
        int[] rendererTrackTypes = new int[rendererCount];
        int[] mixedMimeTypeSupport = new int[rendererCount];
        for (int r = 0; r < rendererCount; r++) {
            int count = groupCounts[r];
            rendererTrackGroups[r] = new TrackGroupArray(Arrays.copyOf(groupsPerRenderer[r], count));
            rendererFormatSupport[r] = Arrays.copyOf(supportPerRenderer[r], count);
            rendererTrackTypes[r] = renderers[r].getTrackType();
            mixedMimeTypeSupport[r] = renderers[r].supportsMixedMimeTypeAdaptation();
        }

        TrackSelection[] selections = selectTracks(renderers, rendererTrackGroups, rendererFormatSupport);
        for (int r = 0; r < rendererCount; r++) {
            if (rendererDisabledFlags.get(r)) {
                selections[r] = null;
            } else if (hasSelectionOverride(r, rendererTrackGroups[r])) {
                SelectionOverride override = getSelectionOverride(r, rendererTrackGroups[r]);
                selections[r] = override == null ? null : override.createTrackSelection(rendererTrackGroups[r]);
            }
        }
        // Stored as soon as the tracks are selected, whereas ExoPlayer stores the mapped info only
        // when the player activates the selection.
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, rendererTrackGroups,
                mixedMimeTypeSupport, rendererFormatSupport);
        return selections;
    }

    protected abstract TrackSelection[] selectTracks(RendererCapabilities[] rendererCapabilities,
                                                     TrackGroupArray[] rendererTrackGroupArrays,
                                                     int[][][] rendererFormatSupports) throws ExoPlaybackException;
}
