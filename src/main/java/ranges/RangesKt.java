/*
 * Exposes the clamping helpers and downTo on a public class, because CoercionsKt itself has
 * package access only. Callers therefore get the same results as CoercionsKt, including the
 * IllegalArgumentException that coerceIn throws when the minimum exceeds the maximum.
 */
package ranges;

/**
 * Every method forwards unchanged to CoercionsKt under the same name.
 */
public final class RangesKt extends CoercionsKt {
    public static int coerceAtLeast(final int value, final int minimumValue) {
        return CoercionsKt.coerceAtLeast(value, minimumValue);
    }
    
    public static long coerceAtLeast(final long value, final long minimumValue) {
        return CoercionsKt.coerceAtLeast(value, minimumValue);
    }
    
    public static int coerceAtMost(final int value, final int maximumValue) {
        return CoercionsKt.coerceAtMost(value, maximumValue);
    }
    
    public static long coerceAtMost(final long value, final long maximumValue) {
        return CoercionsKt.coerceAtMost(value, maximumValue);
    }
    
    public static int coerceIn(final int value, final int minimumValue, final int maximumValue) {
        return CoercionsKt.coerceIn(value, minimumValue, maximumValue);
    }
    
    public static long coerceIn(final long value, final long minimumValue, final long maximumValue) {
        return CoercionsKt.coerceIn(value, minimumValue, maximumValue);
    }
    
    /**
     * Returns a progression with step -1 that runs from from downward toward to.
     */
    public static IntProgression downTo(final int from, final int to) {
        return CoercionsKt.downTo(from, to);
    }
}
