/*
 * Refreshes reminders through ReminderUtils using the application context, once right away and
 * then on a repeating schedule. initializeJob does one refresh at once and then registers a
 * recurring dispatcher job that points back at this service, so each later run arrives in
 * onStartJob and repeats the refresh. Both paths stop early with a warning when the application
 * context is not available yet.
 */
package net.evvotec.app.tcapp;

import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

import net.evvotec.util.ReminderUtils;

public class ReminderJobService extends JobService {
    private static final String TAG = "ReminderJobService";

    public ReminderJobService() {
    }

    /**
     * The refresh runs synchronously, so returning false tells the dispatcher no work is still
     * pending. The branch without a context also returns false, so that run is not rescheduled.
     */
    @Override
    public boolean onStartJob(JobParameters job) {

        if(MyApplication.getAppContext()==null) {
            Log.w(TAG, "onStartJob: Failed!! Empty Context");
            return false;
        }
        ReminderUtils.getReminderWithManager(MyApplication.getAppContext());
        return false;
    }

    public void initializeJob() {

        Log.d(TAG, "initializeJob: " + Calendar.getInstance().getTime().toString());

        if(MyApplication.getAppContext()==null) {
            Log.w(TAG, "initializeJob: Failed!! Empty Context");
            return;
        }

        ReminderUtils.getReminderWithManager(MyApplication.getAppContext());

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(MyApplication.getAppContext()));
        // The window is in seconds: with a 30-minute setting the job may run between 1800 and 2100
        // seconds after scheduling. The fixed tag together with replace-current makes repeated
        // calls update a single job rather than add copies.
        dispatcher.mustSchedule(
            dispatcher.newJobBuilder()
                .setService(ReminderJobService.class) // the JobService that will be called
                .setTag("reminder_updater")               // uniquely identifies the job
                .setRecurring(true)
                .setLifetime(1) // lifetime code as used by the job dispatcher
                .setTrigger(Trigger.executionWindow(
                    Globals.AUTO_REFRESH_REMINDER_DURATION_MINS * 60,
                    (Globals.AUTO_REFRESH_REMINDER_DURATION_MINS + 5) * 60))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(2) // network constraint flag
                .build()
        );
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
