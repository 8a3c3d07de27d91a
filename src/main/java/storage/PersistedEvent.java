package storage;

/**
 * An event as storage.EventStore holds it.
 */
public interface PersistedEvent {
}
