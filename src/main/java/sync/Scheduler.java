package sync;

/**
 * Runs a section of work and gives back its result.
 */
public interface Scheduler {
    <T> T schedule(CriticalSection<T> section);

    interface CriticalSection<T> {
        T execute();
    }
}
