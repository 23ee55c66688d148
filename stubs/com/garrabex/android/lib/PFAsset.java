// Stand-in for the 360-degree PF SDK's media asset (com.garrabex.android.lib.PFAsset). Times are in seconds.
package com.garrabex.android.lib;

public interface PFAsset {
    void play();

    void pause();

    void stop();

    void release();

    float getDuration();

    float getPlaybackTime();

    void setPLaybackTime(float seconds);

    PFAssetStatus getStatus();

    int getDownloadProgress();

    String getUrl();
}
