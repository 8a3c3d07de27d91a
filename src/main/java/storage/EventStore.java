package storage;

import event.Event;
import event.EventTarget;

import java.io.Closeable;

/**
 * Stores events per target. It is Closeable, so it should be closed when no longer used.
 */
public interface EventStore extends Closeable {
    Iterable<EventTarget> getAllTargets();

    PersistedEvent persist(EventTarget targetBackend, Event eventInternal);

    void insertAll(final Iterable<PersistedEvent> events);

    Iterable<PersistedEvent> getEventsFor(EventTarget backendName);

    void deleteAll(Iterable<PersistedEvent> events);

    boolean hasPendingEvents(EventTarget backendName);

    /**
     * Times are in milliseconds, matching the nextRequestMs parameter of setNextRequestTime.
     */
    long getNextRequestTime(EventTarget backendName);

    void setNextRequestTime(EventTarget backendName, long nextRequestMs);

    int count();

}
