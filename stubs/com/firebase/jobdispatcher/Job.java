// Stand-in for firebase-jobdispatcher's job (com.firebase.jobdispatcher.Job) and its builder.
// Lifetime 1 is UNTIL_NEXT_BOOT, constraint 2 is ON_ANY_NETWORK, as in the library.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {
    private final Class<? extends JobService> mService;
    private final String mTag;
    private final boolean mRecurring;
    private final int mLifetime;
    private final JobTrigger mTrigger;
    private final boolean mReplaceCurrent;
    private final RetryStrategy mRetryStrategy;
    private final int[] mConstraints;

    private Job(Builder b) {
        mService = b.service;
        mTag = b.tag;
        mRecurring = b.recurring;
        mLifetime = b.lifetime;
        mTrigger = b.trigger;
        mReplaceCurrent = b.replaceCurrent;
        mRetryStrategy = b.retryStrategy;
        mConstraints = b.constraints;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    Class<? extends JobService> getServiceClass() {
        return mService;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    public JobTrigger getTrigger() {
        return mTrigger;
    }

    public boolean shouldReplaceCurrent() {
        return mReplaceCurrent;
    }

    public RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    public int[] getConstraints() {
        return mConstraints;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = 1;
        /**
         * The default here is a window of 0 to 30 seconds; the library's builder defaults to
         * Trigger.NOW.
         */
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Job build() {
            // Failed checks throw IllegalArgumentException here, where the library's validator
            // throws its ValidationException and checks more than these three rules.
            if (service == null) throw new IllegalArgumentException("Service can't be null");
            if (tag == null || tag.isEmpty()) throw new IllegalArgumentException("Tag can't be null or empty");
            if (recurring && !(trigger instanceof JobTrigger.ExecutionWindowTrigger)) {
                throw new IllegalArgumentException("A recurring job needs an execution window");
            }
            return new Job(this);
        }
    }
}
