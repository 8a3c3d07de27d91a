package ranges;

/**
 * Common base of the ranges helper classes (CoercionsKt, RangesKt).
 */
class RangesBase {
}
