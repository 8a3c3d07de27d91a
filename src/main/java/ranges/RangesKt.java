package ranges;

/**
 * Every method forwards unchanged to CoercionsKt under the same or a new name.
 */
public final class RangesKt extends CoercionsKt {
    public static int atLeast(final int value, final int minimumValue) {
        return CoercionsKt.atLeast(value, minimumValue);
    }
    
    public static long atLeast(final long value, final long minimumValue) {
        return CoercionsKt.atLeast(value, minimumValue);
    }
    
    public static int atMost(final int value, final int maximumValue) {
        return CoercionsKt.atMost(value, maximumValue);
    }
    
    public static long atMost(final long value, final long maximumValue) {
        return CoercionsKt.atMost(value, maximumValue);
    }
    
    public static int inRange(final int value, final int minimumValue, final int maximumValue) {
        return CoercionsKt.inRange(value, minimumValue, maximumValue);
    }
    
    public static long inRange(final long value, final long minimumValue, final long maximumValue) {
        return CoercionsKt.inRange(value, minimumValue, maximumValue);
    }
    
    /**
     * Builds the progression from `from` to `to` with step -1, so it is non-empty only when from
     * >= to.
     */
    public static IntProgression downToProgression(final int from, final int to) {
        return CoercionsKt.downTo(from, to);
    }
}
