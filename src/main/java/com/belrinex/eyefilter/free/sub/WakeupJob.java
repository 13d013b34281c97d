/*
 * Runs ManagerSingleton.manage on each periodic run and reports success whatever that call did.
 */
package com.belrinex.eyefilter.free.sub;

import com.belrinex.eyefilter.free.am.ManagerSingleton;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

/**
 * Periodic job that starts AS again when it is not running.
 */
public class WakeupJob extends Job {

    public static final String TAG = "wakeup_job";

    @Override
    protected Result onRunJob(Params params) {
        DebugLog.log("onRunJob () @" + getClass());
        ManagerSingleton.getInstance().manage(getContext());
        return Result.SUCCESS;
    }

    // Replaces any earlier request of this tag, so each start of Main keeps one job.
    public static void scheduleJob() {
        // MIN_INTERVAL is the shortest period the job library allows.
        new JobRequest.Builder(TAG)
                .setPeriodic(JobRequest.MIN_INTERVAL)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
