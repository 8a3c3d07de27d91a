/*
 * Checked exception taking a message, which the constructor checks for null.
 */
package exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class StateException extends Exception {
    public StateException(String msg) {
        super(msg);
        Intrinsics.checkNotNullParameter(msg, "msg");
    }
}
