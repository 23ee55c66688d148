// Stand-in for firebase-jobdispatcher's triggers (com.firebase.jobdispatcher.JobTrigger): when a job is due.
package com.firebase.jobdispatcher;

public class JobTrigger {
    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int mWindowStart;
        /**
         * Stored but unreadable; the library offers getWindowEnd().
         */
        private final int mWindowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            mWindowStart = windowStart;
            mWindowEnd = windowEnd;
        }

        /** Seconds from scheduling until the job may run. */
        public int getWindowStart() {
            return mWindowStart;
        }
    }
}
