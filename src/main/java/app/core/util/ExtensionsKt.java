package app.core.util;

import flow.ValueStream;

/**
 * Both methods take the raw type, so callers never bind T.
 */
public final class ExtensionsKt<T> {

    public final static ValueStream toStateFlow(ExtensionsKt source) {
        throw null;
    }

    public final static void reset(ExtensionsKt source) {
        throw null;
    }
}
