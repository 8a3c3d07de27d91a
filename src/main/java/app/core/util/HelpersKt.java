/*
 * One static helper typed to return a Flow; every call throws a NullPointerException before using
 * its argument.
 */
package app.core.util;

import kotlinx.coroutines.flow.Flow;

public final class HelpersKt {
    public static final Flow toFlow(HelpersKt source) {
        throw null;
    }
}
