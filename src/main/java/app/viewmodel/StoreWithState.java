/*
 * Pairs a ViewModelStore with a SavedStateRegistryOwner so both can be passed around as one value;
 * Companion.create takes the store from a ViewModelStoreOwner.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public final class StoreWithState {
    public static final Companion Companion = new Companion();
    private final ViewModelStore store;
    private final androidx.savedstate.SavedStateRegistryOwner savedStateRegistry;

    public StoreWithState(ViewModelStore store, androidx.savedstate.SavedStateRegistryOwner savedStateRegistry) {
        this.store = store;
        this.savedStateRegistry = savedStateRegistry;
    }

    public final androidx.savedstate.SavedStateRegistryOwner getSavedStateRegistry() {
        return savedStateRegistry;
    }

    public final ViewModelStore getStore() {
        return store;
    }

    public static final class Companion {
        private Companion() {}

        public final StoreWithState create(ViewModelStoreOwner storeOwner,
                androidx.savedstate.SavedStateRegistryOwner savedStateRegistry) {
            // Reads the store from the owner at call time, while the registry owner is kept
            // exactly as given.
            return new StoreWithState(storeOwner.getViewModelStore(), savedStateRegistry);
        }
    }
}
