/*
 * Declares no method of its own and only adds four type parameters to FunctionBase.
 */
package functional;

import kotlin.jvm.internal.FunctionBase;

public interface TriFunction<P1, P2, P3, R> extends FunctionBase<R> {
}
