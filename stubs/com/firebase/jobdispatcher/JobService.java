// Stand-in for firebase-jobdispatcher's job service (com.firebase.jobdispatcher.JobService).
// The stand-in driver creates the app's subclass itself and runs it on the app's context.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    /** Returns true while work is still going on in the background. */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Null here; the library returns the binder its driver uses.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final boolean runJob(Context context, JobParameters job) {
        if (getBaseContext() == null) attachBaseContext(context);
        return onStartJob(job);
    }
}
