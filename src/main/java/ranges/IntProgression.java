package ranges;

import kotlin.internal.ProgressionUtilKt;

/**
 * Ints from first to last by step. last is the last value actually reached, e.g. 1, 10, step 4
 * gives 1, 5, 9 with last 9.
 */
public class IntProgression {
    public static final Companion Companion = new Companion();
    private final int first;
    private final int last;
    private final int step;

    // A step of 0 is refused by getProgressionLastElement.
    public IntProgression(int start, int endInclusive, int step) {
        this.first = start;
        this.last = ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    public final int getFirst() {
        return first;
    }

    public final int getLast() {
        return last;
    }

    public boolean isEmpty() {
        return step > 0 ? first > last : first < last;
    }

    public static final class Companion {
        private Companion() {
        }

        public IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
            return new IntProgression(rangeStart, rangeEnd, step);
        }
    }
}
