/*
 * Defers reading the activity's default ViewModelProvider.Factory until a view model is first
 * needed, as a Kotlin Function0 built on Lambda.
 */
package com.daltatec.easyscan.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultFactoryProvider extends Lambda implements Function0
{
    final ComponentActivity activity;

    public DefaultFactoryProvider(final ComponentActivity activity) {
        // 0 is the lambda's arity: invoke takes no arguments.
        super(0);
        this.activity = activity;
    }

    @Override
    public final ViewModelProvider.Factory invoke() {
        // Runs only when the view model is first read, not when the activity is constructed.
        return this.activity.getDefaultViewModelProviderFactory();
    }
}
