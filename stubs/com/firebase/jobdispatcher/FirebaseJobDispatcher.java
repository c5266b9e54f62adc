// Stand-in for Firebase JobDispatcher (not served here): validates jobs and hands them to the in-process GooglePlayDriver.
package com.firebase.jobdispatcher;

import gcmtask.ValidatingJobValidator;

public final class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;
    private final ValidatingJobValidator validator;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
        this.validator = new ValidatingJobValidator(driver.getCallback());
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        validator.validateOrThrow(job);
        driver.schedule(job);
    }

    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
