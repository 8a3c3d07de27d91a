/*
 * Clamps int and long values to a lower bound, an upper bound or both, and builds descending int
 * progressions. The int and long overloads of each method run the same comparisons, and coerceIn
 * validates its range before comparing.
 */
package ranges;

class CoercionsKt extends RangesBase {
   /**
    * Raises value to the floor, e.g. coerceAtLeast(3, 5) is 5 and coerceAtLeast(8, 5) is 8.
    */
   public static int coerceAtLeast(int value, int minimumValue) {
      return value < minimumValue ? minimumValue : value;
   }

   public static long coerceAtLeast(long value, long minimumValue) {
      return value < minimumValue ? minimumValue : value;
   }

   /**
    * Lowers value to the ceiling, e.g. coerceAtMost(9, 5) is 5.
    */
   public static int coerceAtMost(int value, int maximumValue) {
      return value > maximumValue ? maximumValue : value;
   }

   public static long coerceAtMost(long value, long maximumValue) {
      return value > maximumValue ? maximumValue : value;
   }

   /**
    * Rejects an empty range before clamping. For example, coerceIn(7, 1, 5) is 5, coerceIn(-2, 1,
    * 5) is 1, and coerceIn(3, 5, 1) throws IllegalArgumentException. When the minimum equals the
    * maximum, that value is always returned.
    */
   public static int coerceIn(int value, int minimumValue, int maximumValue) {
      if (minimumValue > maximumValue) {
         String message = "Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".";
         throw new IllegalArgumentException(message);
      } else if (value < minimumValue) {
         return minimumValue;
      } else {
         return value > maximumValue ? maximumValue : value;
      }
   }

   public static long coerceIn(long value, long minimumValue, long maximumValue) {
      if (minimumValue > maximumValue) {
         String message = "Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.';
         throw new IllegalArgumentException(message);
      } else if (value < minimumValue) {
         return minimumValue;
      } else {
         return value > maximumValue ? maximumValue : value;
      }
   }

   /**
    * Passes step -1 to IntProgression.Companion.fromClosedRange, so the progression runs from from
    * downward toward to.
    */
   public static IntProgression downTo(int from, int to) {
      return IntProgression.Companion.fromClosedRange(from, to, -1);
   }
}
