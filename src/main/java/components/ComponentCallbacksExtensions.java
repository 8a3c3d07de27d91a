package components;

import android.content.ComponentCallbacks;

import di.Scope;

/**
 * Koin's ComponentCallbacks extension (getDefaultScope): every component (the App, activities)
 * resolves from the one root scope, where the start-up definitions are declared.
 */
public final class ComponentCallbacksExtensions {
    private static final Scope rootScope = new Scope();

    private ComponentCallbacksExtensions() {
    }

    public static Scope getDefaultScope(ComponentCallbacks componentCallbacks) {
        return rootScope;
    }
}
