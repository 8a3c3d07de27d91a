package callback;

/**
 * Told the outcome: null on success, otherwise the error.
 */
public interface TransportScheduleCallback {
    void onSchedule(Exception error);
}
