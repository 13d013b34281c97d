/*
 * Gives the job library a new WakeupJob for the wakeup tag and null for any other tag.
 */
package com.belrinex.eyefilter.free.sub;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class WakeupJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        if (WakeupJob.TAG.equals(tag)) {
            return new WakeupJob();
        }
        return null;
    }
}
