/*
 * Checked exception whose message is required and checked for null after super runs.
 */
package exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class AccessException extends Exception {

    public AccessException(String msg) {
        super(msg);
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

}
