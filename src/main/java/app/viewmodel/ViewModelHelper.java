/*
 * Gets a ViewModel of the given class for a component from that component's default dependency
 * scope.
 */
package app.viewmodel;

import android.content.ComponentCallbacks;

import androidx.lifecycle.ViewModel;

import components.ComponentCallbacksExtensions;

import kotlin.jvm.functions.Function0;

import parameters.DefinitionParameters;

import qualifier.Qualifier;

import kotlin.reflect.KClass;

import scope.ScopeViewModels;

public final class ViewModelHelper {
    /**
     * Forwards the arguments to ScopeViewModels, passing owner before clazz and null in the fifth
     * position.
     */
    public static final <T extends ViewModel> T getViewModel(ComponentCallbacks componentCallbacks, Qualifier qualifier, KClass<T> clazz, Function0<StoreWithState> owner, Function0<? extends DefinitionParameters> parameters) {
        return ScopeViewModels.getViewModel(ComponentCallbacksExtensions.getDefaultScope(componentCallbacks), qualifier, owner, clazz, null, parameters);
    }
}
