/*
 * Wraps a Kotlin function so LiveData can call it on each change. It exposes the function through
 * FunctionAdapter, so two wrappers of the same function compare and hash as one observer.
 */
package com.daltatec.easyscan.activity;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapts a Kotlin Function1 into a LiveData Observer by passing every new value straight to the
 * function.
 */
final class FunctionObserver implements Observer, FunctionAdapter {
    private final Function1 function;

    FunctionObserver(final Function1 function) {
        // A null function is rejected here rather than when the first value arrives.
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return this.function;
    }

    @Override
    public final void onChanged(final Object o) {
        this.function.invoke(o);
    }

    @Override
    public final boolean equals(final Object o) {
        // Two adapters are equal when they wrap the same function, so an observer can be matched
        // by a fresh wrapper.
        return o instanceof Observer && o instanceof FunctionAdapter && Intrinsics.areEqual(this.getFunctionDelegate(), ((FunctionAdapter) o).getFunctionDelegate());
    }

    @Override
    public final int hashCode() {
        // Hashes the wrapped function, consistent with equals.
        return this.getFunctionDelegate().hashCode();
    }
}
