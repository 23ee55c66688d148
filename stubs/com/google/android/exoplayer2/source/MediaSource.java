// Stand-in for ExoPlayer 2.6.1: a source of media. In the stand-in a source describes its timeline
// and the track groups of each window; the player reads both when it is prepared.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

/**
 * ExoPlayer's MediaSource has neither method.
 */
public interface MediaSource {
    Timeline getTimeline();

    TrackGroupArray getTrackGroups(int windowIndex);
}
