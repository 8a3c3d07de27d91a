/*
 * Represents a closed int range with step 1, where first greater than last means empty. Equality
 * and hashing treat all empty ranges as one value, so 1..0 and 5..2 are equal and both hash to -1.
 */
package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression {
   /**
    * A shared empty instance, since first 1 exceeds last 0.
    */
   private static final IntRange EMPTY = new IntRange(1, 0);
   public static final IntRange.Companion Companion = new IntRange.Companion(null);

   public IntRange(int start, int endInclusive) {
      super(start, endInclusive, 1);
   }

   @Override
   public boolean isEmpty() {
      return this.getFirst() > this.getLast();
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof IntRange) {
         if (this.isEmpty() && ((IntRange)other).isEmpty()) {
            return true;
         } else {
            return this.getFirst() == ((IntRange)other).getFirst() && this.getLast() == ((IntRange)other).getLast();
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // A non-empty range hashes as 31 * first + last, e.g. 2..5 gives 67.
      return this.isEmpty() ? -1 : 31 * this.getFirst() + this.getLast();
   }

   @Override
   public String toString() {
      // Prints first..last even for an empty range, e.g. 1..0.
      return this.getFirst() + ".." + this.getLast();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
