package com.syvinor.applocker.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.syvinor.applocker.utils.Utils;

/** The job of Utils.scheduleJob: starts LockService again when it is not running. */
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        if (!Utils.isServiceRunning(this)) {
            startService(new Intent(this, LockService.class));
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
