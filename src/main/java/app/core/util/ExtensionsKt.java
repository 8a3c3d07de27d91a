/*
 * Two static helpers on a generic holder class; each call throws a NullPointerException at once,
 * whatever the argument.
 */
package app.core.util;

import kotlinx.coroutines.flow.StateFlow;

public final class ExtensionsKt<T> {

    public final static StateFlow toStateFlow(ExtensionsKt source) {
        throw null;
    }

    public final static void reset(ExtensionsKt source) {
        throw null;
    }
}
