// Stand-in for the Cast framework's media client (com.google.android.gms.cast.framework.media.RemoteMediaClient).
// No receiver is connected here, so a load fails at once with a "no cast device" status.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaClient {
    public interface MediaChannelResult extends Result {
    }

    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
        final Status status = new Status(CommonStatusCodes.ERROR, "No cast device");
        return PendingResults.immediateFailedResult(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        }, null);
    }
}
