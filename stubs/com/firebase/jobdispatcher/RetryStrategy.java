// Stand-in for firebase-jobdispatcher's retry strategy (com.firebase.jobdispatcher.RetryStrategy):
// the back-off policy and its initial and maximum delays in seconds.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    private final int mPolicy;
    private final int mInitialBackoff;
    /**
     * Kept without a getter; the library exposes getMaximumBackoff() and getPolicy().
     */
    private final int mMaximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        mPolicy = policy;
        mInitialBackoff = initialBackoff;
        mMaximumBackoff = maximumBackoff;
    }

    public int getInitialBackoff() {
        return mInitialBackoff;
    }
}
