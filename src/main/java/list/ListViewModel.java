package list;

import androidx.databinding.ObservableBoolean;

/**
 * A view model behind a list screen; its layout shows a progress bar while isLoading is set.
 */
public interface ListViewModel {
    ObservableBoolean isLoading();
}
