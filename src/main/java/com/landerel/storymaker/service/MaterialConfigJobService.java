/*
 * Keeps a persisted periodic job, id 100001, that hands work to ResourceConfigManager and tells
 * the scheduler the job is done when that work reports completion. scheduleConfigPoll uses
 * reuse-or-replace logic: a pending job with the requested interval is left alone, and any other
 * interval is cancelled and rebuilt. Failures while scheduling are swallowed with no fallback.
 */
package com.landerel.storymaker.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.landerel.storymaker.StoryApp;
import com.landerel.storymaker.resource.ResourceConfigManager;

import java.util.List;

public class MaterialConfigJobService extends JobService {

    public static final String TAG = MaterialConfigJobService.class.getSimpleName();

    /**
     * Same lookup as in LocalNotificationJobService: getPendingJob above Marshmallow, then a scan
     * of all pending jobs; null means not found or any failure.
     */
    private static JobInfo findPendingJob(JobScheduler jobScheduler, int jobId) {
        JobInfo jobInfo = null;

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                jobInfo = jobScheduler.getPendingJob(jobId);
                if (jobInfo != null) {
                    return jobInfo;
                }
            }
        } catch (Exception e) {}

        try {
            List<JobInfo> pendingJobList = jobScheduler.getAllPendingJobs();
            for (JobInfo job : pendingJobList) {
                if (job != null && job.getId() == jobId) {
                    jobInfo = job;
                    break;
                }
            }
        } catch (Exception e) {}

        return jobInfo;
    }

    public static void scheduleConfigPoll(Context context, long pollPeriod) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Id 100001 differs from the notification job's 100002, so the two schedules do
                // not replace each other.
                JobInfo pendingJob = findPendingJob(jobScheduler, 100001);
                if (pendingJob != null) {
                    long intervalMillis = pendingJob.getIntervalMillis();
                    if (intervalMillis != pollPeriod) {
                        jobScheduler.cancel(100001);
                        pendingJob = null;
                    }
                }

                if (pendingJob == null) {
                    // NETWORK_TYPE_ANY makes each run wait for some network connection; persisted
                    // so the job survives a reboot.
                    JobInfo jobInfo = new JobInfo.Builder(100001,
                            new ComponentName(context, MaterialConfigJobService.class))
                            .setPeriodic(pollPeriod)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setPersisted(true)
                            .build();
                    jobScheduler.schedule(jobInfo);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Returning true tells the system the work goes on after this method returns, keeping the job
     * open until the callback calls jobFinished.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        ResourceConfigManager.getInstance(StoryApp.getInstance())
                .scheduleCallback(new ResourceConfigManager.ConfigProgressTracker() {
                    @Override
                    public void markAllFinished() {
                        // The base tracker's own handling runs before the job is released; passing
                        // false to jobFinished asks for no retry.
                        super.markAllFinished();
                        jobFinished(params, false);
                        String tag = TAG;
                    }
                });
        return true;
    }

    /**
     * Returning false means a run the system stops is not retried early; the periodic schedule
     * continues.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
