package callback;

/**
 * Told the outcome: null on success, otherwise the error.
 */
public interface TransportCallback {
    void onResult(Exception error);
}
