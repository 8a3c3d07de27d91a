package scope;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.StoreWithState;
import app.viewmodel.ViewModelParameters;
import app.viewmodel.ScopedViewModelFactory;

import di.Scope;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

import parameters.DefinitionParameters;
import qualifier.Qualifier;

/**
 * Koin's Scope.getViewModel: the view model of a class is kept in the owner's ViewModelStore and,
 * the first time, built from the scope's definition.
 */
public final class ScopeViewModels {

    private ScopeViewModels() {
    }

    public static <T extends ViewModel> T getViewModel(Scope scope, Qualifier qualifier, Function0<StoreWithState> owner,
            KClass<T> clazz, Function0<Bundle> state, Function0<? extends DefinitionParameters> parameters) {
        StoreWithState ownerDefinition = owner.invoke();
        ViewModelParameters<T> viewModelParameters = new ViewModelParameters<>(clazz, qualifier, state, parameters,
                ownerDefinition.getStore(), ownerDefinition.getSavedStateRegistry());
        return new ViewModelProvider(viewModelParameters.getViewModelStore(),
                new ScopedViewModelFactory<>(scope, viewModelParameters)).get(JvmClassMappingKt.getJavaClass(clazz));
    }
}
