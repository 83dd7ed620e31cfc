/*
 * Keeps a persisted periodic job that triggers the daily local notification, and sets an alarm
 * through AlarmHelper after each scheduling attempt. scheduleCheckConfig looks up the job under id
 * 100002: a job whose interval already equals the requested period is kept, and any other is
 * replaced. Each run of the job calls LocalNotifier.scheduleDailyNotification. If a call to the
 * job scheduler throws, that notification call is made directly instead.
 */
package com.landerel.storymaker.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.landerel.storymaker.firebase.push.LocalNotifier;
import com.landerel.storymaker.util.AlarmHelper;

import java.util.List;

public class LocalNotificationJobService extends JobService {

    public static final String TAG = LocalNotificationJobService.class.getSimpleName();

    /**
     * Finds a job by id, first with getPendingJob on versions above Marshmallow and then by
     * scanning all pending jobs. Exceptions in either step are swallowed, so null means either not
     * found or a failed query.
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

    public static void scheduleCheckConfig(Context context, long pollPeriod) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // Keeping a job with the same interval means repeated calls do not reset its
                // timing; a different period cancels it so a new one is built below.
                JobInfo pendingJob = findPendingJob(jobScheduler, 100002);
                if (pendingJob != null) {
                    long intervalMillis = pendingJob.getIntervalMillis();
                    if (intervalMillis != pollPeriod) {
                        jobScheduler.cancel(100002);
                        pendingJob = null;
                    }
                }

                if (pendingJob == null) {
                    // Periodic with no network requirement, so it can run offline, and persisted
                    // so it survives a reboot.
                    JobInfo jobInfo = new JobInfo.Builder(100002,
                            new ComponentName(context, LocalNotificationJobService.class))
                            .setPeriodic(pollPeriod)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                            .setPersisted(true)
                            .build();
                    jobScheduler.schedule(jobInfo);
                }

            }
        } catch (Exception e) {
            LocalNotifier.scheduleDailyNotification();
        }
        // Runs after the try block in every case, so the alarm is set for now plus pollPeriod even
        // when scheduling the job failed.
        AlarmHelper.setAlarm(context, System.currentTimeMillis() + pollPeriod, 0);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The work is synchronous, so returning false tells the system the job is already done;
        // the periodic schedule carries on.
        LocalNotifier.scheduleDailyNotification();
        return false;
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
