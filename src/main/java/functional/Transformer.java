/*
 * One-argument function that maps a P1 value to an R.
 */
package functional;

import kotlin.jvm.internal.FunctionBase;

public interface Transformer<P1, R> extends FunctionBase<R> {
    R transform(P1 p1);
}
