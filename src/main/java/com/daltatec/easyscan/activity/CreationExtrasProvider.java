/*
 * Supplies the CreationExtras used when a view model is created. invoke prefers the extras the
 * wrapped provider returns. It falls back to the activity's defaults when there is no provider or
 * the provider returns null. Extending Lambda with arity 0 lets it be used wherever a Kotlin
 * Function0 is expected.
 */
package com.daltatec.easyscan.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda implements Function0
{
    /**
     * May be null; invoke checks before calling it.
     */
    final Function0 extrasProvider;
    final ComponentActivity activity;

    public CreationExtrasProvider(final Function0 extrasProvider, final ComponentActivity activity) {
        super(0);
        this.extrasProvider = extrasProvider;
        this.activity = activity;
    }

    @Override
    public final CreationExtras invoke() {
        // Non-null extras from the supplied provider take precedence. MainActivity passes null, so
        // there the activity defaults are always used.
        final Function0 extrasProvider = this.extrasProvider;
        CreationExtras extras;
        if (extrasProvider != null) {
            // The provider's result is cast, so it must return CreationExtras or null; anything
            // else throws ClassCastException.
            extras = (CreationExtras) extrasProvider.invoke();
            if (extras != null) {
                return extras;
            }
        }
        // Used both when no provider is given and when the provider returns null.
        extras = this.activity.getDefaultViewModelCreationExtras();
        return extras;
    }
}
