/*
 * Two-argument function that combines a P1 and a P2 into an R.
 */
package functional;

import kotlin.jvm.internal.FunctionBase;

public interface Combiner<P1, P2, R> extends FunctionBase<R> {
    R combine(P1 p1, P2 p2);
}
