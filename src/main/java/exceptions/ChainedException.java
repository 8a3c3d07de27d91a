/*
 * Checked exception that keeps parent as its cause; the message and the parent must both be
 * non-null.
 */
package exceptions;

import kotlin.jvm.internal.Intrinsics;

public final class ChainedException extends Exception{

    public ChainedException(String msg, Exception parent) {
        super(msg,parent);
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(parent, "parent");
    }

}
