/*
 * Lets ViewModelProvider build ChainPickerViewModel with the Application. Any request it cannot
 * satisfy throws IllegalArgumentException.
 */
package chainpicker;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class ChainPickerViewModelFactory implements ViewModelProvider.Factory {
    private final Application application;

    public ChainPickerViewModelFactory(Application application) {
        this.application = application;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The check passes for ChainPickerViewModel or any of its supertypes, such as
        // AndroidViewModel, and fails for unrelated classes.
        if (!modelClass.isAssignableFrom(ChainPickerViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return (T) new ChainPickerViewModel(application);
    }
}
