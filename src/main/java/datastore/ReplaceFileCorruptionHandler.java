/*
 * A DataStore corruption handler that replaces corrupt data with whatever produceNewData builds
 * from the exception. The function is fixed at construction and is called once for each
 * handleCorruption call.
 */
package datastore;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;

public final class ReplaceFileCorruptionHandler implements androidx.datastore.core.CorruptionHandler {
    private final Function1 produceNewData;

    public ReplaceFileCorruptionHandler(Function1 produceNewData) {
        // Throws at once for a null function, so the problem shows up when the handler is built
        // rather than at the first corruption.
        Intrinsics.checkNotNullParameter(produceNewData, "produceNewData");
        this.produceNewData = produceNewData;
    }

    @Override
    public Object handleCorruption(androidx.datastore.core.CorruptionException exception, Continuation continuation) {
        // Returns whatever produceNewData gives for the exception; the continuation is not used.
        return this.produceNewData.invoke(exception);
    }
}
