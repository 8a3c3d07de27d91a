package sync;

/**
 * Runs a section of work and gives back its result.
 */
public interface SynchronizationGuard {
    <T> T runCriticalSection(CriticalSection<T> section);

    interface CriticalSection<T> {
        T execute();
    }
}
