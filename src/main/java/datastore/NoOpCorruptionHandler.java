/*
 * A DataStore corruption handler that does not recover. When it is handed a CorruptionException,
 * the read fails with that same exception, and no replacement data is produced.
 */
package datastore;

import kotlin.coroutines.Continuation;

public final class NoOpCorruptionHandler implements androidx.datastore.core.CorruptionHandler {
    @Override
    public Object handleCorruption(androidx.datastore.core.CorruptionException exception, Continuation continuation) {
        // This never returns a value: the given exception is rethrown unchecked, exactly as it was
        // thrown.
        throw sneakyThrow(exception);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so it never throws ClassCastException. The original
        // Throwable propagates unchanged.
        throw (T) thrown;
    }
}
