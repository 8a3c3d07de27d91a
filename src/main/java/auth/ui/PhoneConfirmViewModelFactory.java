/*
 * Supplies PhoneConfirmViewModel with the application and phone number it needs, because
 * ViewModelProvider cannot build a view model whose constructor takes arguments.
 */
package auth.ui;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class PhoneConfirmViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;
    private final String phone;

    public PhoneConfirmViewModelFactory(Application application, String phone) {
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
        this.phone = phone;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // isAssignableFrom accepts PhoneConfirmViewModel or any supertype of it, such as
        // ViewModel; any other class is rejected.
        if (!modelClass.isAssignableFrom(PhoneConfirmViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return (T) new PhoneConfirmViewModel(application, phone);
    }


}
