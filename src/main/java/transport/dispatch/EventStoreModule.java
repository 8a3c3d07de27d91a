package transport.dispatch;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import storage.EventStore;

/**
 * Provides the WorkScheduler that EventStoreFactory hands out.
 */
final class EventStoreModule {

    private EventStoreModule() {
    }

    /**
     * This app has no upload service for a job to start, so the scheduler runs nothing: the
     * events stay in the store.
     */
    static WorkScheduler create(Context context, EventStore persistence, SchedulerConfig config, Clock clock) {
        return new WorkScheduler() {
            @Override
            public void schedule(TransportContext transportContext, int attemptNumber) {
            }

            @Override
            public void schedule(TransportContext transportContext, int attemptNumber, boolean force) {
            }
        };
    }
}
