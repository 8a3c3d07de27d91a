/*
 * Holds an optional close callback for a definition, a transformer that takes the instance and
 * returns Unit. It gives the holder value semantics: two holders are equal when their callbacks
 * are equal, and a missing callback hashes to zero.
 */
package di.definition;

import kotlin.Unit;

import functional.Transformer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Callbacks<T> {
    private final Transformer<T, Unit> onClose;

    public Callbacks() {
        // Passes mask 1 so the three-argument constructor drops the null transformer and leaves
        // onClose null.
        this(null, 1, null);
    }

    /**
     * When bit 0 of mask is set, the transformer argument is ignored and onClose is null. The marker
     * is not read.
     */
    public Callbacks(Transformer transformer, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : transformer);
    }

    public Callbacks(Transformer<? super T, Unit> transformer) {
        // The unchecked cast narrows the declared type from ? super T to T so that one field type
        // serves every caller.
        this.onClose = (Transformer<T, Unit>) transformer;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Callbacks)) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal, so any two holders without a callback
        // compare equal.
        return Intrinsics.areEqual(this.onClose, ((Callbacks<?>) obj).onClose);
    }

    @Override
    public int hashCode() {
        Transformer<T, Unit> transformer = this.onClose;
        if (transformer == null) {
            return 0;
        }
        return transformer.hashCode();
    }

    @Override
    public String toString() {
        return "Callbacks(onClose=" + this.onClose + ')';
    }
}
