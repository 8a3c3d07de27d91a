package scheduling;

/**
 * Settings for scheduling jobs.
 */
public final class TransportConfig {
}
