package backend;

import runtime.EventInternal;

public interface TransportBackend {
    EventInternal decorate(EventInternal event);
}
