// Stand-in for firebase-jobdispatcher's Play services driver (com.firebase.jobdispatcher.GooglePlayDriver):
// a small in-process scheduler. A job is posted on the main looper for the start of its execution
// window; when due, a new instance of its JobService runs on the app's context. A job that needs a
// network and finds none waits for the retry strategy's initial back-off; a recurring job is posted
// again after it ran. Jobs live as long as the process, which matches lifetime UNTIL_NEXT_BOOT.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayDriver {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    private static final int CONSTRAINT_ON_ANY_NETWORK = 2;
    private static final String TAG = "JobDispatcher";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> sScheduled = new HashMap<>();

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public int schedule(final Job job) {
        synchronized (sScheduled) {
            if (sScheduled.containsKey(job.getTag())) {
                if (!job.shouldReplaceCurrent()) return SCHEDULE_RESULT_SUCCESS;
                cancel(job.getTag());
            }
            post(job, windowStartMillis(job));
        }
        return SCHEDULE_RESULT_SUCCESS;
    }

    public int cancel(String tag) {
        synchronized (sScheduled) {
            Runnable r = sScheduled.remove(tag);
            if (r != null) sHandler.removeCallbacks(r);
        }
        return 0;
    }

    private static long windowStartMillis(Job job) {
        JobTrigger trigger = job.getTrigger();
        return trigger instanceof JobTrigger.ExecutionWindowTrigger
                ? ((JobTrigger.ExecutionWindowTrigger) trigger).getWindowStart() * 1000L : 0L;
    }

    private void post(final Job job, long delayMillis) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (sScheduled) {
                    if (sScheduled.get(job.getTag()) != this) return; // cancelled or replaced
                    sScheduled.remove(job.getTag());
                }
                if (needsNetwork(job) && !isConnected()) {
                    // Every retry waits the same initial back-off here; the library's exponential
                    // strategy doubles the delay on each retry, up to the maximum back-off.
                    repost(job, job.getRetryStrategy().getInitialBackoff() * 1000L);
                    return;
                }
                try {
                    // The value onStartJob returns is ignored and onStopJob is never called, so
                    // the job counts as done at once; the library keeps a job running until
                    // jobFinished is called.
                    job.getServiceClass().newInstance().runJob(mContext, job);
                } catch (Exception e) {
                    Log.e(TAG, "Job " + job.getTag() + " failed to run", e);
                }
                // The next run of a recurring job waits only the window start after this run;
                // window end and lifetime play no part here.
                if (job.isRecurring()) repost(job, windowStartMillis(job));
            }
        };
        sScheduled.put(job.getTag(), r);
        sHandler.postDelayed(r, delayMillis);
    }

    private void repost(Job job, long delayMillis) {
        synchronized (sScheduled) {
            if (!sScheduled.containsKey(job.getTag())) post(job, delayMillis);
        }
    }

    private static boolean needsNetwork(Job job) {
        for (int c : job.getConstraints()) {
            if (c == CONSTRAINT_ON_ANY_NETWORK) return true;
        }
        return false;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
