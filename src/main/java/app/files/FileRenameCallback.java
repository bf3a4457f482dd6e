/*
 * Forwards the name accepted by the rename dialog to the caller's function: invoke casts the value
 * to String, passes it on unchanged and returns Unit.
 */
package app.files;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FileRenameCallback extends Lambda implements Function1 {
    final Function1 callback;

    FileRenameCallback(Function1 callback) {
        super(1);
        this.callback = callback;
    }

    public final void onRenamed(String renamedName) {
        this.callback.invoke(renamedName);
    }

    @Override
    public Object invoke(Object value) {
        this.onRenamed((String) value);
        return Unit.INSTANCE;
    }
}
