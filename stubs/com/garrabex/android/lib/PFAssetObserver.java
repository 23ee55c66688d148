// Stand-in for the 360-degree PF SDK's asset observer (com.garrabex.android.lib.PFAssetObserver).
package com.garrabex.android.lib;

public interface PFAssetObserver {
    void onStatusMessage(PFAsset asset, PFAssetStatus status);
}
