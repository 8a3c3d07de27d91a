package runtime;

/**
 * Names the logger of transport.dispatch.EventDispatcher.
 */
public final class TransportRuntime {
    private TransportRuntime() {
    }
}
