/*
 * Calls Throwable.addSuppressed through reflection. The nested holder looks the method up once in
 * its static initializer, and suppress invokes it when it was found and does nothing otherwise.
 * Any Throwable raised while checking or invoking is rethrown unchanged and undeclared through
 * sneakyThrow. The holder also looks up getSuppressed, and newStrategy returns a
 * FallbackThreadLocalRandom.
 */
package reflection;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

public class SuppressionHelper {

    /**
     * Attaches exception to cause as a suppressed exception. Null arguments throw inside the try
     * block and leave through sneakyThrow. Exceptions thrown by the invoked method arrive wrapped
     * in an InvocationTargetException.
     */
    public void suppress(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");

            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public kotlin.random.Random newStrategy() {
        return new kotlin.random.FallbackThreadLocalRandom();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Following JVM class initialization rules, this scan runs once, the first time one of the
     * holder's static fields is read.
     */
    private static final class ThrowableMethods {
        public static final ThrowableMethods instance;
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            instance = new ThrowableMethods();

            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");

            Method getSuppressed = null;
            int length = methods.length;
            int index = 0;
            Method addSuppressed = null;

            // Check for addSuppressed
            while (index < length) {
                Method item = methods[index];
                boolean hasAddSuppressed = Intrinsics.areEqual(item.getName(), "addSuppressed");
                if (hasAddSuppressed) {
                    Class<?>[] parameterTypes = item.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // singleOrNull gives null unless exactly one parameter type exists, so only
                    // the addSuppressed overload that takes a single Throwable matches.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = item;
                        break;
                    }
                }
                index++;
            }
            addSuppressedMethod = addSuppressed;

            // Check for getSuppressed
            for (Method item : methods) {
                // getSuppressed is matched by name alone, and the first public method with that
                // name wins. It stays null if none is found.
                if (Intrinsics.areEqual(item.getName(), "getSuppressed")) {
                    getSuppressed = item;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }

}
