/*
 * Schedules a periodic, non-persisted job with a fixed id, and every run of that job asks
 * ControlService to start and then reports the job finished at once. The job exists only after
 * schedule has been called. Because persistence is off, a reboot drops the job, and it must be
 * scheduled again.
 */
package com.calmenix.booster.service.daemon;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.calmenix.booster.service.ControlService;

/**
 * API 21+ keep-alive: a periodic job that starts ControlService again if it has died.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobService extends android.app.job.JobService {

    private static final int JOB_ID = 1;

    /**
     * Scheduling again with the same id replaces the earlier job. 15 minutes is the shortest
     * period Android 7 and later allow.
     */
    public static void schedule(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobService.class))
                .setPeriodic(15 * 60 * 1000)
                .setPersisted(false)
                .build();
        scheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ControlService.startControl(this);
        // Nothing keeps running, so the job is finished here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false tells the scheduler not to retry the stopped run; the job's next period
        // still runs it.
        return false;
    }
}
