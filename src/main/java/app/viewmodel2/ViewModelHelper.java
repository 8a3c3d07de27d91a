package app.viewmodel2;

import android.content.ComponentCallbacks;

import androidx.lifecycle.ViewModel;

import app.viewmodel.StoreWithState;

import components.ComponentCallbacksExtensions;

import functional.Factory;

import parameters.DefinitionParameters;

import qualifier.Qualifier;

import reflection.ClassReference;

import scope.ScopeViewModels;

public final class ViewModelHelper {
    /**
     * Resolves the view model of type clazz from the scope of componentCallbacks, passing owner
     * for the store and state and parameters for its definition parameters.
     */
    public static final <T extends ViewModel> T getViewModel(ComponentCallbacks componentCallbacks, Qualifier qualifier, ClassReference<T> clazz, Factory<StoreWithState> owner, Factory<? extends DefinitionParameters> parameters) {
        // 8 selects the default for the argument passed as null
        return (T) ScopeViewModels.getViewModelWithDefaults(ComponentCallbacksExtensions.getScope(componentCallbacks), qualifier, owner, clazz, null, parameters, 8, null);
    }
}
