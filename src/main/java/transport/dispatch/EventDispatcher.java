/*
 * Hands each scheduled event to an executor, so schedule returns without doing the work itself. On
 * the worker thread the event goes to the backend named by its context and then into the store
 * inside the synchronization guard. The outcome is reported to the callback: an
 * IllegalArgumentException for an unregistered backend, null on success, or any exception caught
 * along the way.
 */
package transport.dispatch;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.scheduling.Scheduler;

import storage.EventStore;

import com.google.android.datatransport.TransportScheduleCallback;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Decorates an event through its backend, then persists it and schedules a job for its context
 */
public class EventDispatcher implements Scheduler {
    /**
     * The logger is named after TransportRuntime, so messages from here appear under that class's
     * name.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;
    private final WorkScheduler jobScheduler;
    private final EventStore persistence;
    private final SynchronizationGuard guard;

    public EventDispatcher(Executor executor, BackendRegistry backends, WorkScheduler jobScheduler, EventStore persistence, SynchronizationGuard guard) {
        this.executor = executor;
        this.backends = backends;
        this.jobScheduler = jobScheduler;
        this.persistence = persistence;
        this.guard = guard;
    }

    /**
     * Runs on whatever thread the executor uses, so the callback is invoked there and not on the
     * caller of schedule.
     */
    private void scheduleEvent(TransportContext context, TransportScheduleCallback done, EventInternal event) {
        try {
            TransportBackend backend = this.backends.get(context.getBackendName());
            // An unregistered backend name is reported through the callback rather than thrown,
            // and nothing is stored.
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", context.getBackendName());
                logger.warning(message);
                done.onSchedule(new IllegalArgumentException(message));
                return;
            }
            EventInternal decoratedEvent = backend.decorate(event);
            // Only the decorated event is persisted, inside the guard's critical section.
            guard.runCriticalSection(() -> persistEvent(context, decoratedEvent));
            // Success is reported only after the critical section returns, so by then the event
            // has been stored and its job requested.
            done.onSchedule(null);

        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            done.onSchedule(e);
        }
    }

    /**
     * The store is written before the job is scheduled. The null return satisfies
     * runCriticalSection, which takes a block that returns a value.
     */
    private Object persistEvent(TransportContext context, EventInternal event) {
        this.persistence.persist(context, event);
        this.jobScheduler.schedule(context, 1);
        return null;
    }

    @Override
    public void schedule(TransportContext context, EventInternal event, TransportScheduleCallback done) {
        // The three arguments are captured in the task, and nothing is checked on the caller's
        // thread.
        this.executor.execute(() -> scheduleEvent(context, done, event));
    }
}
