package core;

import functional.Factory;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Builds a kotlin.Lazy from a Factory: the factory runs once, on the first getValue().
 */
public final class LazyValues {

    private LazyValues() {
    }

    public static <T> Lazy<T> create(Factory<? extends T> factory) {
        return LazyKt.lazy(factory::create);
    }
}
