/*
 * Checked exception with a single non-null message argument and no cause.
 */
package exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class ValidationException extends Exception {

    public ValidationException(String msg) {
        super(msg);
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

}
