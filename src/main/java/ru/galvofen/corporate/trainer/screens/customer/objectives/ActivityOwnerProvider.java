package ru.galvofen.corporate.trainer.screens.customer.objectives;

import android.content.ComponentCallbacks;

import androidx.lifecycle.h0_2;
import androidx.savedstate.SavedStateRegistryOwner;

import app.viewmodel.a_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The callbacks object must also be an h0_2, or the cast in invoke throws.
 */
public final class ActivityOwnerProvider extends Lambda<a_2> implements Function0<a_2> {
    final ComponentCallbacks callbacks;

    public ActivityOwnerProvider(ComponentCallbacks componentCallbacks) {
        super(0);
        this.callbacks = componentCallbacks;
    }

    @Override
    public final a_2 invoke() {
        a_2.a_3 companion = a_2.c;
        ComponentCallbacks componentCallbacks = this.callbacks;
        // It is passed as a SavedStateRegistryOwner only when it is one, and as null otherwise.
        return companion.a((h0_2) componentCallbacks, componentCallbacks instanceof SavedStateRegistryOwner ? (SavedStateRegistryOwner) componentCallbacks : null);
    }
}
