package utils.datetime;

/**
 * A length of time in milliseconds.
 */
public class TimeSpan {

    private final long millis;

    public TimeSpan(long millis) {
        this.millis = millis;
    }

    /**
     * Whole days in the span, e.g. 1 for 36 hours.
     */
    public int days() {
        return (int) (millis / (24L * 60 * 60 * 1000));
    }

    /**
     * Whole minutes in the span, e.g. 90 for an hour and a half.
     */
    public int minutes() {
        return (int) (millis / (60L * 1000));
    }
}
