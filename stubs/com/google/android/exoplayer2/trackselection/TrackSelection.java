// Stand-in for ExoPlayer 2.6.1: a selection of tracks from one track group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * Declares only lookups, whereas the ExoPlayer interface also has blacklisting, queue evaluation
 * and an update method driven by the buffer.
 */
public interface TrackSelection {

    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    TrackGroup getTrackGroup();

    int length();

    Format getFormat(int index);

    int getIndexInTrackGroup(int index);

    Format getSelectedFormat();

    int getSelectedIndexInTrackGroup();

    /** Index of the selected track within this selection. */
    int getSelectedIndex();
}
