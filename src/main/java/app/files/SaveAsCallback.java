/*
 * Receives the name accepted by the save-as dialog, casts it to String and passes it to the
 * caller's function unchanged. invoke returns Unit.
 */
package app.files;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SaveAsCallback extends Lambda implements Function1 {
    final Function1 callback;

    SaveAsCallback(Function1 callback) {
        super(1);
        this.callback = callback;
    }

    public final void onSaveNameEntered(String newName) {
        this.callback.invoke(newName);
    }

    @Override
    public Object invoke(Object value) {
        this.onSaveNameEntered((String) value);
        return Unit.INSTANCE;
    }
}
