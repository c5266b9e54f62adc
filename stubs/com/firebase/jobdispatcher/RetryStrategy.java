// Stand-in for Firebase JobDispatcher's RetryStrategy (not served here): exponential backoff, in seconds, for jobs that ask to be rescheduled.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    private final int initialBackoff;
    private final int maximumBackoff;

    private RetryStrategy(int initialBackoff, int maximumBackoff) {
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    long getBackoff(int attempt) {
        return Math.min((long) initialBackoff << Math.min(attempt - 1, 20), maximumBackoff);
    }
}
