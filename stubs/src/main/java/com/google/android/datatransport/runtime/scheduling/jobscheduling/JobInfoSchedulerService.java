// Stand-in for the datatransport runtime's JobInfoSchedulerService (the upload JobService).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    public JobInfoSchedulerService() {
    }

    public boolean onStartJob(JobParameters params) {
        // Returns false and uploads nothing; the real service returns true.
        return false;
    }

    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
