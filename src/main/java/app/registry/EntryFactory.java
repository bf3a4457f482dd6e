/*
 * Reads camera-core's device-quirk list for the current device and returns every quirk in it,
 * typed as the base Quirk class, through one static call.
 */
package app.registry;

import androidx.camera.core.impl.Quirk;
import androidx.camera.core.internal.compat.quirk.DeviceQuirks;

import java.util.List;

/**
 * Supplies ClassRegistry's entries: camera-core's own device-quirk list, the quirks it loaded for
 * this device (DeviceQuirks.getAll()), taken as a plain list.
 */
abstract class EntryFactory {

    static List<Quirk> create() {
        return DeviceQuirks.getAll().getAll(Quirk.class);
    }
}
