package app.core.util;

import flow.ValueStream;

/**
 * Holds only a static member and no state.
 */
public final class HelpersKt {
    public static final ValueStream toFlow(HelpersKt source) {
        throw null;
    }
}
