/*
 * Holds everything needed to resolve one view model of type T: its class, an optional qualifier,
 * suppliers for the argument bundle and for extra definition parameters, the ViewModelStore it
 * belongs to and the owner of the saved-state registry. It only stores these values and returns
 * them.
 */
package app.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;
import parameters.DefinitionParameters;
import qualifier.Qualifier;

public final class ViewModelParameters<T> {
    private final KClass<T> clazz;
    private final Qualifier qualifier;
    /**
     * args and extras are functions, so the bundle and the parameters are produced only when a
     * caller invokes them, not when this object is built.
     */
    private final Function0<Bundle> args;
    private final Function0<DefinitionParameters> extras;
    private final ViewModelStore viewModelStore;
    private final androidx.savedstate.SavedStateRegistryOwner savedStateRegistry;

    @SuppressWarnings("unchecked")
    public ViewModelParameters(KClass<T> clazz, Qualifier qualifier, Function0<Bundle> args,
            Function0<? extends DefinitionParameters> extras, ViewModelStore viewModelStore,
            androidx.savedstate.SavedStateRegistryOwner savedStateRegistry) {
        this.clazz = clazz;
        this.qualifier = qualifier;
        this.args = args;
        // Drops the wildcard so getExtras can return Function0<DefinitionParameters>; generics are
        // erased, so nothing is checked at runtime.
        this.extras = (Function0<DefinitionParameters>) extras;
        this.viewModelStore = viewModelStore;
        this.savedStateRegistry = savedStateRegistry;
    }

    public final KClass<T> getClazz() {
        return clazz;
    }

    public final Function0<DefinitionParameters> getExtras() {
        return extras;
    }

    public final Qualifier getQualifier() {
        return qualifier;
    }

    public final androidx.savedstate.SavedStateRegistryOwner getSavedStateRegistry() {
        return savedStateRegistry;
    }

    public final Function0<Bundle> getArgs() {
        return args;
    }

    public final ViewModelStore getViewModelStore() {
        return viewModelStore;
    }
}
