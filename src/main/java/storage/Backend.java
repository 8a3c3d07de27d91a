/*
 * Contract for a job backend: it exposes a JobStore, schedules a job after a delay with task info,
 * and can be reset.
 */
package storage;

import jobs.JobConfig;
import jobs.JobStore;

public interface Backend {

    JobStore getStore();

    void schedule(
            long delay, JobConfig.JobInfo jobInfo, String taskInfo);

    void reset();

}
