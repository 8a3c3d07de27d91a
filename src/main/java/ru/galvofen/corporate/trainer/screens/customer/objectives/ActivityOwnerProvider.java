/*
 * Builds, when invoked, the store-and-state pair used to look up a view model for an activity or
 * other component.
 */
package ru.galvofen.corporate.trainer.screens.customer.objectives;

import android.content.ComponentCallbacks;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryOwner;

import app.viewmodel.StoreWithState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The callbacks object must also be a ViewModelStoreOwner, or the cast in invoke throws.
 */
public final class ActivityOwnerProvider extends Lambda<StoreWithState> implements Function0<StoreWithState> {
    final ComponentCallbacks callbacks;

    public ActivityOwnerProvider(ComponentCallbacks componentCallbacks) {
        super(0);
        this.callbacks = componentCallbacks;
    }

    @Override
    public final StoreWithState invoke() {
        // The component is always passed as the store owner; it is passed as saved-state owner
        // only when it implements SavedStateRegistryOwner, and null is passed otherwise.
        return StoreWithState.Companion.create((ViewModelStoreOwner) callbacks, callbacks instanceof SavedStateRegistryOwner ? (SavedStateRegistryOwner) callbacks : null);
    }
}
