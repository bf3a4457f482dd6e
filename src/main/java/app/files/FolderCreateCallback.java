/*
 * Turns a confirmed name into a new folder. invoke casts the value to String and inserts a folder
 * under parentFolderId through the shared companion.
 */
package app.files;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FolderCreateCallback extends Lambda implements Function1 {
    final Function1 callback;

    final Context context;

    final long parentFolderId;

    FolderCreateCallback(Function1 callback, Context context, long parentFolderId) {
        super(1);
        this.callback = callback;
        this.context = context;
        this.parentFolderId = parentFolderId;
    }

    public final void onNameEntered(String fileName) {
        // The callback receives the row read back after the insert, not the entered name.
        this.callback.invoke(FileManagerHelper.FileActions.createFolder(FileManagerHelper.companion, this.context, fileName, this.parentFolderId));
    }

    @Override
    public Object invoke(Object value) {
        this.onNameEntered((String) value);
        return Unit.INSTANCE;
    }
}
