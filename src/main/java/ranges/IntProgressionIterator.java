/*
 * Walks an arithmetic int sequence from first toward last in fixed steps, yields the final element
 * exactly once and then reports exhaustion.
 */
package ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
   private final int finalElement;
   private boolean hasNext;
   private final int step;
   private int next;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.finalElement = last;
      // Empty when the step points away from last, e.g. first 5, last 1, step 1. Then next is
      // parked on finalElement, so a first nextInt throws NoSuchElementException.
      boolean notEmpty = this.step > 0 ? first <= last : first >= last;
      this.hasNext = notEmpty;
      this.next = this.hasNext ? first : this.finalElement;
   }

   @Override
   public boolean hasNext() {
      return this.hasNext;
   }

   @Override
   public int nextInt() {
      int value = this.next;
      // The final element is returned once, after that the iterator is exhausted
      if (value == this.finalElement) {
         if (this.hasNext) {
            this.hasNext = false;
         } else {
            throw new NoSuchElementException();
         }
      } else {
         // Iteration stops only on equality with finalElement, so last must be reachable from
         // first in whole steps, e.g. 1 to 3 with step 1 gives 1, 2, 3.
         this.next += this.step;
      }

      return value;
   }
}
