package functional;

import core.FunctionBase;

/**
 * Producer taking no arguments; ApiConfig supplies its lazy values through implementations.
 */
public interface Factory<R> extends FunctionBase<R> {
    R create();
}
