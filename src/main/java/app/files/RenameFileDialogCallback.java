/*
 * Wraps the function given to showRenameFileDialog. showInputDialog calls invoke with the trimmed,
 * checked name, which is cast to String and passed on.
 */
package app.files;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RenameFileDialogCallback extends Lambda implements Function1 {
    final Function1 callback;

    RenameFileDialogCallback(Function1 callback) {
        super(1);
        this.callback = callback;
    }

    public final void onRenamed(String newName) {
        this.callback.invoke(newName);
    }

    @Override
    public Object invoke(Object value) {
        this.onRenamed((String) value);
        return Unit.INSTANCE;
    }
}
