package runtime;

import event.EventTarget;

/**
 * The backend an event goes to. It is the EventTarget that storage.EventStore keeps events for.
 */
public interface TransportContext extends EventTarget {
    String getBackendName();
}
