package com.selnetec.crm;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric from its manifest, the Application and then MainActivity through
 * onResume, and prints what came up. Not a test: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        List<Integer> jobs = new ArrayList<>();
        for (JobInfo job : activity.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            jobs.add(job.getId());
        }
        Collections.sort(jobs);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Channels: " + activity.notificationBridge.name + ", " + activity.updateBridge.name);
        System.out.println("Pending jobs: " + jobs);
    }
}
