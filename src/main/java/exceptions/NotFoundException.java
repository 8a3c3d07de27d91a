/*
 * Checked exception carrying a message; a null message fails the Intrinsics check.
 */
package exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class NotFoundException extends Exception {

    public NotFoundException(String msg) {
        super(msg);
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

}
