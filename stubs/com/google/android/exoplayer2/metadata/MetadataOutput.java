// Stand-in for ExoPlayer 2.6.1: receives timed metadata. The stand-in player reads no streams,
// so it has no metadata to hand on and this carries no callback.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
}
