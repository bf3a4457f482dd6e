package l1;

import z9.d_2;

public final class a_2 implements k1.b_2 {
    @Override
    public Object a(k1.a_2 exception, d_2 continuation) {
        // This never returns a value: the given exception is rethrown unchecked, exactly as it was
        // thrown.
        throw sneakyThrow(exception);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
