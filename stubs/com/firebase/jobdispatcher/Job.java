// Stand-in for Firebase JobDispatcher's Job and Job.Builder (not served here): an immutable job description.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    private final String tag;
    private final Class<? extends JobService> service;
    private final boolean recurring;
    private final int lifetime;
    private final Bundle extras;
    private final JobTrigger trigger;

    private Job(Builder builder) {
        tag = builder.tag;
        service = builder.service;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        extras = builder.extras;
        trigger = builder.trigger;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public int getLifetime() {
        return lifetime;
    }

    @Override
    public String getServiceName() {
        return service == null ? null : service.getName();
    }

    @Override
    public RetryStrategy getRetryStrategy() {
        // Always the default exponential strategy; the real Job returns whatever retry strategy
        // its builder set.
        return RetryStrategy.DEFAULT_EXPONENTIAL;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public boolean isRecurring() {
        return recurring;
    }

    @Override
    public JobTrigger getTrigger() {
        return trigger;
    }

    @Override
    public int[] getConstraintFlags() {
        return new int[0];
    }

    @Override
    public boolean isReplaceCurrent() {
        return false;
    }

    public static final class Builder {
        private String tag;
        private Class<? extends JobService> service;
        private boolean recurring;
        private int lifetime;
        private Bundle extras;
        /**
         * The real builder defaults to Trigger.NOW, not a zero-second window.
         */
        private JobTrigger trigger = Trigger.executionWindow(0, 0);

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

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /**
         * No validation here; the real build() throws for an invalid job, such as one with no
         * service.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
