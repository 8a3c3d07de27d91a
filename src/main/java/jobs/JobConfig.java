/*
 * A class that cannot be instantiated; it only nests the JobInfo marker interface.
 */
package jobs;

public final class JobConfig {
    private JobConfig() {
    }

    public interface JobInfo {
    }
}
