/*
 * Builds one Quirks set from EntryFactory entries when the class loads; lookup asks that set for
 * the entry of a requested class.
 */
package app.registry;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.Quirks;

public abstract class ClassRegistry {
    private static final Quirks cache = new Quirks(EntryFactory.create());

    public static Quirk lookup(Class<? extends Quirk> cls) {
        return cache.get(cls);
    }
}
