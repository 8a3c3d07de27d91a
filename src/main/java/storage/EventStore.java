/*
 * Persistence contract for transport events grouped by their TransportContext, including a
 * next-request time for each backend in milliseconds. It extends Closeable, so whoever holds it
 * must close it when done.
 */
package storage;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

import java.io.Closeable;

public interface EventStore extends Closeable {
    Iterable<TransportContext> getAllTargets();

    PersistedEvent persist(TransportContext targetBackend, EventInternal eventInternal);

    void insertAll(final Iterable<PersistedEvent> events);

    Iterable<PersistedEvent> getEventsFor(TransportContext backendName);

    void deleteAll(Iterable<PersistedEvent> events);

    boolean hasPendingEvents(TransportContext backendName);

    /**
     * Pairs with setNextRequestTime, which stores this value in milliseconds for each backend.
     */
    long getNextRequestTime(TransportContext backendName);

    void setNextRequestTime(TransportContext backendName, long nextRequestMs);

    int count();

}
