package transport.dispatch;

import callback.TransportScheduleCallback;

import runtime.EventInternal;
import runtime.TransportContext;

/**
 * Hands an event for a context over for storing and sending; done hears how the hand-over went.
 */
public interface Dispatcher {
    void dispatch(TransportContext context, EventInternal event, TransportScheduleCallback done);
}
