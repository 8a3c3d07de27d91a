package runtime;

import event.Event;

/**
 * An event on its way to a backend. It is the Event that storage.EventStore persists.
 */
public interface EventInternal extends Event {
}
