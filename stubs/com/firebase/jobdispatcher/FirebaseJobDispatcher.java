// Stand-in for firebase-jobdispatcher's dispatcher (com.firebase.jobdispatcher.FirebaseJobDispatcher):
// builds jobs and hands them to its driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return mDriver.schedule(job);
    }

    public void mustSchedule(Job job) {
        if (schedule(job) != GooglePlayDriver.SCHEDULE_RESULT_SUCCESS) {
            // Throws IllegalStateException here, where the library throws its
            // ScheduleFailedException.
            throw new IllegalStateException("Failed to schedule job " + job.getTag());
        }
    }

    public int cancel(String tag) {
        return mDriver.cancel(tag);
    }
}
