package app.registry;

import z.b2_2;
import z.c2_2;

public abstract class ClassRegistry {
    private static final c2_2 cache = new c2_2(EntryFactory.create());

    /**
     * Every lookup goes through one shared cache, built once when the class loads.
     */
    public static b2_2 lookup(Class<?> cls) {
        return cache.b(cls);
    }
}
