/*
 * Looks up the CustomerObjectivesViewModel for a component through ViewModelHelper, deferring the
 * lookup until invoke so it can back a Kotlin lazy.
 */
package ru.galvofen.corporate.trainer.screens.customer.objectives;

import android.content.ComponentCallbacks;

import androidx.lifecycle.ViewModel;

import app.viewmodel.ViewModelHelper;

import customerobjectives.CustomerObjectivesViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import qualifier.Qualifier;

public final class ViewModelResolver extends Lambda implements Function0 {
    final ComponentCallbacks callbacks;
    final Function0 extras;
    final Function0 parameters;
    /**
     * May be null; CustomerObjectivesActivity passes none.
     */
    final Qualifier qualifier;

    /**
     * The third argument is stored as parameters and the fourth as extras. Both are passed to
     * ViewModelHelper.getViewModel in that order.
     */
    public ViewModelResolver(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 parameters, Function0 extras) {
        super(0);
        this.callbacks = componentCallbacks;
        this.qualifier = qualifier;
        this.parameters = parameters;
        this.extras = extras;
    }

    @Override
    public final ViewModel invoke() {
        // The view model class is fixed here, so this resolver only ever produces
        // CustomerObjectivesViewModel. Every invoke call asks ViewModelHelper again, and the lazy
        // wrapper in CustomerObjectivesActivity makes that happen once.
        return ViewModelHelper.getViewModel(this.callbacks, this.qualifier, Reflection.getOrCreateKotlinClass(CustomerObjectivesViewModel.class), this.parameters, this.extras);
    }
}
