package scheduling;

import runtime.TransportContext;

/**
 * Schedules the job that sends a context's stored events; attempt counts from 1.
 */
public interface JobScheduler {
    void schedule(TransportContext context, int attempt);
}
