// Stand-in for the 360-degree PF SDK's video asset (com.garrabex.android.lib.graphics.MediaAsset):
// a renderer's source, not rebuilt. It decodes nothing; it keeps the play state and a position
// that runs on while playing, and reports each state to its observer as the SDK does: LOADED once
// attached to a view, then PLAYING, PAUSED, STOPPED. With no decoder the duration is unknown (0).
package com.garrabex.android.lib.graphics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.garrabex.android.lib.PFAsset;
import com.garrabex.android.lib.PFAssetObserver;
import com.garrabex.android.lib.PFAssetStatus;

public final class MediaAsset implements PFAsset {
    private final Uri uri;
    private PFAssetObserver observer;
    private PFAssetStatus status = PFAssetStatus.STOPPED;
    private PanoramaGLView view;
    private float positionSeconds;
    private long playingSince;

    public MediaAsset(Context context, Uri uri) {
        this.uri = uri;
    }

    public MediaAsset(Activity context, String url) {
        this(context, Uri.parse(url));
    }

    /** Sets the observer of status messages. */
    public void a(PFAssetObserver observer) {
        this.observer = observer;
    }

    public void attach(PanoramaGLView view) {
        this.view = view;
        setStatus(PFAssetStatus.LOADED);
    }

    @Override
    public void play() {
        if (status == PFAssetStatus.PLAYING) return;
        playingSince = SystemClock.uptimeMillis();
        setStatus(PFAssetStatus.PLAYING);
    }

    @Override
    public void pause() {
        if (status != PFAssetStatus.PLAYING) return;
        positionSeconds = getPlaybackTime();
        setStatus(PFAssetStatus.PAUSED);
    }

    @Override
    public void stop() {
        positionSeconds = 0;
        setStatus(PFAssetStatus.STOPPED);
    }

    @Override
    public void release() {
        observer = null;
        view = null;
        stop();
    }

    @Override
    public float getDuration() {
        return 0;
    }

    @Override
    public float getPlaybackTime() {
        if (status != PFAssetStatus.PLAYING) return positionSeconds;
        return positionSeconds + (SystemClock.uptimeMillis() - playingSince) / 1000f;
    }

    @Override
    public void setPLaybackTime(float seconds) {
        positionSeconds = Math.max(0, seconds);
        playingSince = SystemClock.uptimeMillis();
    }

    @Override
    public PFAssetStatus getStatus() {
        return status;
    }

    @Override
    public int getDownloadProgress() {
        return 0;
    }

    @Override
    public String getUrl() {
        return uri.toString();
    }

    private void setStatus(PFAssetStatus newStatus) {
        status = newStatus;
        if (observer != null) observer.onStatusMessage(this, newStatus);
    }
}
