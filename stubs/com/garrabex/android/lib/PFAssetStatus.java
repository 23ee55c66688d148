// Stand-in for the 360-degree PF SDK's asset states (com.garrabex.android.lib.PFAssetStatus),
// the part of the SDK that the project's tree lacks.
package com.garrabex.android.lib;

public enum PFAssetStatus {
    LOADED, DOWNLOADING, DOWNLOADED, DOWNLOADCANCELLED, PLAYING, PAUSED, STOPPED, COMPLETE, ERROR
}
