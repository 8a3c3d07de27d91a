package app.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.ViewModelStore;

import functional.Factory;
import parameters.InjectionParameters;
import qualifier.InstanceQualifier;
import reflect.ClassReference;

/**
 * Immutable set of inputs for resolving a view model of type T; every field is assigned once in
 * the constructor and afterwards only returned by the getters.
 */
public final class ViewModelParameters<T> {
    private final ClassReference<T> clazz;
    private final InstanceQualifier qualifier;
    private final Factory<Bundle> args;
    private final Factory<InjectionParameters> extras;
    private final ViewModelStore viewModelStore;
    private final androidx.savedstate.c_2 savedStateRegistry;

    @SuppressWarnings("unchecked")
    public ViewModelParameters(ClassReference<T> clazz, InstanceQualifier qualifier, Factory<Bundle> args,
            Factory<? extends InjectionParameters> extras, ViewModelStore viewModelStore,
            androidx.savedstate.c_2 savedStateRegistry) {
        this.clazz = clazz;
        this.qualifier = qualifier;
        this.args = args;
        // Drops the wildcard so getExtras can return Factory<InjectionParameters>; generics are
        // erased, so nothing is checked at runtime.
        this.extras = (Factory<InjectionParameters>) extras;
        this.viewModelStore = viewModelStore;
        this.savedStateRegistry = savedStateRegistry;
    }

    public final ClassReference<T> getClazz() {
        return clazz;
    }

    public final Factory<InjectionParameters> getExtras() {
        return extras;
    }

    public final InstanceQualifier getQualifier() {
        return qualifier;
    }

    public final androidx.savedstate.c_2 getSavedStateRegistry() {
        return savedStateRegistry;
    }

    public final Factory<Bundle> getArgs() {
        return args;
    }

    public final ViewModelStore getViewModelStore() {
        return viewModelStore;
    }
}
