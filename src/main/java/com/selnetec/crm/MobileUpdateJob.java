/*
 * Runs scheduled update checks as a JobService. Each start submits a RunnableTask on the update
 * executor and records its parameters and Future by job id, so that a stop can cancel it.
 */
package com.selnetec.crm;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.concurrent.Future;

import unnamed.AppUpdateManager;
import unnamed.KeyValuePair;
import unnamed.RunnableTask;

public final class MobileUpdateJob extends JobService {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final LinkedHashMap<Integer, KeyValuePair> pendingJobs = new LinkedHashMap<>();

    @Override
    public final boolean onStartJob(final JobParameters params) {
        Future<?> task = AppUpdateManager.executor.submit(new RunnableTask(21, params, this));
        pendingJobs.put(params.getJobId(), new KeyValuePair(params, task));
        // True tells the scheduler that the work continues on the executor after this method
        // returns.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        KeyValuePair pair = pendingJobs.remove(params.getJobId());
        // cancel(false) lets a running check finish but keeps one that has not started from
        // running; returning true asks the scheduler to retry.
        if (pair != null && pair.value != null) {
            ((Future<?>) pair.value).cancel(false);
        }
        return true;
    }
}
