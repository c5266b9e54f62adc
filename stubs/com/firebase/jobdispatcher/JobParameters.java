// Stand-in for Firebase JobDispatcher's JobParameters (not served here): the job description a JobService gets, i.e. the repo's gcmtask.JobSpec.
package com.firebase.jobdispatcher;

import gcmtask.JobSpec;

public interface JobParameters extends JobSpec {
}
