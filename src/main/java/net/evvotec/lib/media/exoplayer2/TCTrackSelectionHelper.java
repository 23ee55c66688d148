/*
 * Wraps a MappingTrackSelector so tracks can be counted, read and overridden by ExoPlayer track
 * type (audio, video, text) instead of by renderer index. The table mTrackRendererIds maps each
 * type to its renderer index. It must be created by clearRendererIds and filled by
 * setTrackRendererId first; until then every lookup gives INDEX_UNSET, so the queries return 0 or
 * null and the override does nothing. The queries read the selector's current mapped track info
 * for that renderer. setForceSelectSingleVideoTrack pins one video track as a fixed override, and
 * buildTrackName with its helpers turns a Format into a display label.
 */
package net.evvotec.lib.media.exoplayer2;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

public final class TCTrackSelectionHelper {
    private static final String TAG = "TCTrackSelectionHelper";

    /**
     * The factory used to create {@link TrackSelection}s for overrides.
     */
    public static final TrackSelection.Factory FIXED_TRACK_FACTORY = new FixedTrackSelection.Factory();

    private final MappingTrackSelector selector;
    /**
     * This is only null-checked, in setForceSelectSingleVideoTrack; when it is null that method
     * returns without overriding anything.
     */
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    /**
     * Null until clearRendererIds runs, then sized 4 and indexed directly by the C.TRACK_TYPE_*
     * constants, DEFAULT (0) through TEXT (3); an INDEX_UNSET entry means no renderer is known for
     * that type.
     */
    private int[] mTrackRendererIds;

    /**
     * @param selector The track selector.
     * @param adaptiveTrackSelectionFactory A factory for creating selections that contain multiple
     *     tracks, or {@code null}.
     */
    public TCTrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /**
     * Sums the tracks in every group of the renderer for this type. It returns 0 when the type has
     * no registered renderer or the selector has no mapped info yet. Example: TEXT type with
     * groups of 1 and 3 tracks, one of them an id-less CEA-608 track, gives 3.
     */
    public int getTrackCount(int rendererType) {
        int trackRendererId = getTrackRendererId(rendererType);

        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = selector.getCurrentMappedTrackInfo();
        if (trackRendererId < 0 || currentMappedTrackInfo == null)
            return 0;

        TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(trackRendererId);
        if (trackGroups == null || trackGroups.length == 0)
            return 0;

        int nTrackCount = 0;
        for (int i = 0; i < trackGroups.length; ++i) {
            TrackGroup trackGroup = trackGroups.get(i);
            for (int j = 0; j < trackGroup.length; ++j) {
                Format fmt = trackGroup.getFormat(j);
                // The filter only matches for TRACK_TYPE_TEXT, so counts for audio and video
                // include every track.
                if(!isEmptySubtitleTrack(rendererType, fmt))
                    ++nTrackCount;
            }
        }
        return nTrackCount;
    }

    public Format getTrackFormat(int rendererType, int trackGroupIdx, int trackIdx) {
        int trackRendererId = getTrackRendererId(rendererType);

        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = selector.getCurrentMappedTrackInfo();
        if (trackRendererId < 0 || currentMappedTrackInfo == null)
            return null;

        TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(trackRendererId);
        if (trackGroups == null || trackGroups.length == 0)
            return null;

        // The indices are positions inside this renderer's TrackGroupArray, not positions within
        // the filtered count from getTrackCount, and they are not range-checked here.
        return trackGroups.get(trackGroupIdx).getFormat(trackIdx);
    }

    /**
     * Picks the video track whose smaller side is the largest one not above nMaxWidth, then fixes
     * it as an override so the renderer stops switching adaptively. Example: 640x360, 1280x720 and
     * 1920x1080 with nMaxWidth 720 give smaller sides 360, 720 and 1080; only 360 and 720 qualify,
     * so the 1280x720 track is chosen.
     */
    public void setForceSelectSingleVideoTrack(int nMaxWidth) {
        Log.d(TAG, "called");
        if(adaptiveTrackSelectionFactory == null || selector == null) {
            Log.w(TAG, "setForceSelectSingleVideoTrack: NULL Track Selector!!");
            return;
        }

        int trackRendererId = getTrackRendererId(C.TRACK_TYPE_VIDEO);

        MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo = selector.getCurrentMappedTrackInfo();
        if (trackRendererId < 0 || currentMappedTrackInfo == null)
            return;

        TrackGroupArray trackGroups = currentMappedTrackInfo.getTrackGroups(trackRendererId);
        if (trackGroups == null || trackGroups.length == 0)
            return;

        // If no track qualifies (all exceed nMaxWidth or none has a video MIME type), these stay 0
        // and group 0, track 0 is overridden.
        int nMaxGroupIdx = 0;
        int nMaxTrackIdx = 0;
        int nMaxDiemension = 0;
        for (int i = 0; i < trackGroups.length; ++i) {
            TrackGroup trackGroup = trackGroups.get(i);
            for (int j = 0; j < trackGroup.length; ++j) {
                Format fmt = trackGroup.getFormat(j);
                if(MimeTypes.isVideo(fmt.sampleMimeType)) {
                    // Use the smaller side so portrait and landscape tracks compare alike
                    int nValidDimension = (fmt.width < fmt.height)? fmt.width : fmt.height;
                    // The strict greater-than keeps the first track found when two share the same
                    // dimension.
                    if(nValidDimension > nMaxDiemension && nValidDimension <= nMaxWidth) {
                        nMaxGroupIdx = i;
                        nMaxTrackIdx = j;
                        nMaxDiemension = nValidDimension;
                    }
                }
            }
        }
        MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(FIXED_TRACK_FACTORY, nMaxGroupIdx, nMaxTrackIdx);
        // The override is stored against this exact TrackGroupArray for the video renderer.
        selector.setSelectionOverride(trackRendererId, trackGroups, override);
    }

    public boolean haveTracks(int rendererType) {
        return getTrackCount(rendererType) > 0;
    }

    public boolean isEmptySubtitleTrack(int rendererType, Format fmt) {
        // True only for text tracks with no id whose sample type is CEA-608, EIA-608 or ID3. The
        // type and id checks run first, so the MIME comparisons are reached only for id-less text
        // formats.
        return rendererType == C.TRACK_TYPE_TEXT && fmt.id == null &&
                (fmt.sampleMimeType.equals(MimeTypes.APPLICATION_CEA608) || fmt.sampleMimeType.equals("application/eia-608") || fmt.sampleMimeType.equals(MimeTypes.APPLICATION_ID3));
    }

    public void clearRendererIds() {
        // Allocates the table on first use and resets all four slots. It must run before
        // setTrackRendererId, which ignores writes while the table is null.
        if(mTrackRendererIds == null)
            mTrackRendererIds = new int[4];
        mTrackRendererIds[C.TRACK_TYPE_DEFAULT] = C.INDEX_UNSET;
        mTrackRendererIds[C.TRACK_TYPE_AUDIO] = C.INDEX_UNSET;
        mTrackRendererIds[C.TRACK_TYPE_VIDEO] = C.INDEX_UNSET;
        mTrackRendererIds[C.TRACK_TYPE_TEXT] = C.INDEX_UNSET;
    }

    public int getTrackRendererId(int renderType) {
        // DEFAULT and any out-of-range type give INDEX_UNSET (-1), which the callers' "< 0" checks
        // treat as no renderer.
        return mTrackRendererIds != null && renderType >= C.TRACK_TYPE_AUDIO && renderType <= C.TRACK_TYPE_TEXT ? mTrackRendererIds[renderType] : C.INDEX_UNSET;
    }

    public void setTrackRendererId(int rendererType, int rendererId) {
        // Writes are dropped silently when the table is missing or the type is outside
        // audio..text.
        if(mTrackRendererIds != null && rendererType >= C.TRACK_TYPE_AUDIO && rendererType <= C.TRACK_TYPE_TEXT) {
            mTrackRendererIds[rendererType] = rendererId;
        }
    }

    /**
     * Returns a human readable format description for the given {@link Format}.
     */
    public static String buildTrackName(Format format, int trackIndex) {
        // Video gives "WxH". Audio joins language and channel/rate, falling back to bitrate. Text
        // gives the id or the language. Any empty result falls back to a track number. Example:
        // English stereo 48 kHz audio becomes "ENG, 2ch, 48000Hz".
        String trackName = "";
        if (format == null)
            return "";
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            trackName = buildResolutionString(format);
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            trackName = joinWithSeparator(buildLanguageString(format), buildAudioPropertyString(format));
            if(trackName.length() == 0)
                trackName = buildBitrateString(format);
        } else if (MimeTypes.isText(format.sampleMimeType)) {
            trackName = buildLanguageString(format);
        }

        if(trackName.length() == 0)
            trackName = buildTrackIdString(format, trackIndex);

        return trackName;
    }

    private static String buildResolutionString(Format format) {
        return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE
                ? "" : format.width + "x" + format.height;
    }

    private static String buildAudioPropertyString(Format format) {
        return format.channelCount == Format.NO_VALUE || format.sampleRate == Format.NO_VALUE
                ? "" : format.channelCount + "ch, " + format.sampleRate + "Hz";
    }

    private static String buildLanguageString(Format format) {
        // For text tracks a usable format id wins over the language; "und" counts as absent in
        // both branches, and languages are upper-cased.
        return MimeTypes.isText(format.sampleMimeType) && !TextUtils.isEmpty(format.id) && !"und".equals(format.id) ? format.id
                : TextUtils.isEmpty(format.language) || "und".equals(format.language) ? "" : format.language.toUpperCase();
    }

    private static String buildBitrateString(Format format) {
        // Converts bits per second to megabits with two decimals, using Locale.US so the separator
        // is always a dot: 2500000 gives "2.50Mbit".
        return format.bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    private static String buildTrackIdString(Format format, int trackIndex) {
        // trackIndex is zero-based and shown one-based; a format without an id shows "unknown"
        // instead of a number.
        return format.id == null ? "Track #unknown" : "Track #" + (trackIndex + 1);
    }

    private static String joinWithSeparator(String first, String second) {
        // Skips empty parts so the label never starts or ends with a stray comma.
        return first.length() == 0 ? second : (second.length() == 0 ? first : first + ", " + second);
    }

}
