/*
 * No-argument supplier of R, implemented by ApiConfig's Gson and base URL providers.
 */
package functional;

import kotlin.jvm.internal.FunctionBase;

public interface Factory<R> extends FunctionBase<R> {
    R create();
}
