/*
 * ViewModelProvider factory that builds the model by resolving the stored class, qualifier and
 * extras from a DI scope.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import di.Scope;

import kotlin.jvm.internal.Intrinsics;

public final class ScopedViewModelFactory<T extends ViewModel> implements ViewModelProvider.Factory {

    private final Scope scope;
    private final ViewModelParameters<T> parameters;

    public ScopedViewModelFactory(Scope scope, ViewModelParameters<T> parameters) {
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(parameters, "parameters");
        this.scope = scope;
        this.parameters = parameters;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // The requested modelClass is only null-checked. If it differs from the stored class, the
        // unchecked cast makes the caller fail with ClassCastException.
        return (T) scope.resolve(parameters.getClazz(), parameters.getQualifier(), parameters.getExtras());
    }
}
