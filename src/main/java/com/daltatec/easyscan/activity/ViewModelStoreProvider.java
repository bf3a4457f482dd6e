/*
 * Hands out the given activity's ViewModelStore as a function with no arguments, the form that
 * ViewModelLazy takes as its store producer. The store is read on every invoke rather than
 * captured, so each call returns the activity's current store.
 */
package com.daltatec.easyscan.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda implements Function0
{
    final ComponentActivity activity;

    public ViewModelStoreProvider(final ComponentActivity activity) {
        // The 0 passed to Lambda is the number of parameters, matching Function0.
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        // Runs lazily on first view model access, so building the ViewModelLazy during field
        // initialisation does not touch the store early.
        return this.activity.getViewModelStore();
    }
}
