/*
 * A DefaultTrackSelector whose video selection also treats tracks marked as exceeding the
 * renderer's capabilities as candidates, so the default logic may still choose them. The
 * constructors only pass a selection factory through to the superclass, and the no-argument form
 * keeps the superclass default. Audio and text selection are inherited unchanged.
 */
package net.evvotec.lib.media.exoplayer2;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class TCTrackSelector extends DefaultTrackSelector {
    private static final String TAG = "TCTrackSelector";

    public TCTrackSelector()
    {
    }

    public TCTrackSelector(BandwidthMeter bandwidthMeter)
    {
        super(new AdaptiveTrackSelection.Factory(bandwidthMeter));
    }

    public TCTrackSelector(TrackSelection.Factory trackSelectionFactory)
    {
        super(trackSelectionFactory);
    }

    @Override
    protected TrackSelection selectVideoTrack(RendererCapabilities rendererCapabilities, TrackGroupArray trackGroups, int[][] formatSupport, Parameters params, TrackSelection.Factory trackSelectionFactory) throws ExoPlaybackException
    {
        // Tracks that exceed the renderer's capabilities are marked as handled before the default selection
        for (int groupIndex = 0; groupIndex < formatSupport.length; ++groupIndex)
        {
            for (int trackIndex = 0; trackIndex < formatSupport[groupIndex].length; ++trackIndex)
            {
                // Only tracks whose masked support level is exactly EXCEEDS_CAPABILITIES are
                // changed. The formatSupport array is edited in place, so the caller's array keeps
                // the new flags after this call.
                if ((formatSupport[groupIndex][trackIndex] & RendererCapabilities.FORMAT_HANDLED_MASK) == RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES)
                {
                    // Change to FORMAT_UNSUPPORTED_TYPE
                    formatSupport[groupIndex][trackIndex] ^= RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES;

                    // Add FORMAT_HANDLED
                    formatSupport[groupIndex][trackIndex] |= RendererCapabilities.FORMAT_HANDLED;
                }
            }
        }

        // The default selection now sees those tracks with the HANDLED level and judges them by
        // its usual rules and parameters.
        return super.selectVideoTrack(rendererCapabilities, trackGroups, formatSupport, params, trackSelectionFactory);
    }

}
