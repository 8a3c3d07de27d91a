package transport.dispatch;

import runtime.EventInternal;
import runtime.TransportContext;
import runtime.TransportRuntime;

import backend.BackendRegistry;
import backend.TransportBackend;

import scheduling.JobScheduler;

import sync.Scheduler;

import storage.EventStore;

import callback.TransportCallback;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Decorates an event through its backend, then persists it and schedules a job for its context
 */
public class EventDispatcher implements Dispatcher {
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;
    private final JobScheduler jobScheduler;
    private final EventStore persistence;
    private final Scheduler eventScheduler;

    public EventDispatcher(Executor executor, BackendRegistry backends, JobScheduler jobScheduler, EventStore persistence, Scheduler eventScheduler) {
        this.executor = executor;
        this.backends = backends;
        this.jobScheduler = jobScheduler;
        this.persistence = persistence;
        this.eventScheduler = eventScheduler;
    }

    /**
     * Reports to done once the persist task is queued, not once it has run. An unregistered
     * backend, or any exception from lookup, decorate or schedule, is passed to done instead of
     * null.
     */
    private void scheduleEvent(TransportContext context, TransportCallback done, EventInternal event) {
        try {
            TransportBackend backend = this.backends.get(context.getBackendName());
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", context.getBackendName());
                logger.warning(message);
                done.onResult(new IllegalArgumentException(message));
                return;
            }
            EventInternal decoratedEvent = backend.decorate(event);
            // Only the decorated event is persisted. The task runs later on eventScheduler, so
            // success reported below does not mean the event is stored.
            eventScheduler.schedule(() -> persistEvent(context, decoratedEvent));
            done.onResult(null);

        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            done.onResult(e);
        }
    }

    /**
     * Stores the event before scheduling the job for its context, so the job is only scheduled
     * once the store call has returned. The null return only fills the task's result.
     */
    private Object persistEvent(TransportContext context, EventInternal event) {
        this.persistence.persist(context, event);
        this.jobScheduler.schedule(context, 1);
        return null;
    }

    @Override
    public void dispatch(TransportContext context, EventInternal event, TransportCallback done) {
        // Returns at once. The backend lookup and everything after it run on the executor, so done
        // is called from that thread.
        this.executor.execute(() -> scheduleEvent(context, done, event));
    }
}
