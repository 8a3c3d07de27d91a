package transport.dispatch;

import android.content.Context;

import config.ConfigDeps;

import scheduling.JobScheduler;
import scheduling.TransportConfig;

import storage.EventStore;

/**
 * Provides the JobScheduler that EventStoreFactory hands out.
 */
final class EventStoreModule {

    private EventStoreModule() {
    }

    /**
     * This app has no upload service for a job to start, so the scheduler runs nothing: the
     * events stay in the store.
     */
    static JobScheduler create(Context context, EventStore persistence, TransportConfig config, ConfigDeps module) {
        return (target, attempt) -> { };
    }
}
