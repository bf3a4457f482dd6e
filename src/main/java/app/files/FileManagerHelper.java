/*
 * Collects names and delete confirmations through dialogs, and creates, renames, trashes, deletes
 * and exports the scan app's folders and documents. Each name dialog goes through showInputDialog,
 * which rejects a name matching an existing folder's display name (ignoring case) before a wrapper
 * callback passes the name on. Database work takes an AppDatabase, or gets one from the Context,
 * and keeps no state between calls. Deleting removes database rows first and files on disk after.
 * Moving to trash only flags rows and stamps a date. One shared FileActions instance is exposed as
 * the static companion.
 */
package app.files;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daltatec.easyscan.R;
import com.daltatec.easyscan.activity.BaseActivity;
import com.daltatec.easyscan.db.AppDatabase;

import app.scan.PrefsManager;
import app.scan.ScanStorage;
import app.storage.BaseData;
import app.storage.Document;
import app.storage.Folder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Has no instance members; the log tag and the shared FileActions instance are both static.
 */
public abstract class FileManagerHelper {
    /**
     * Log tag for copy errors, also returned by getTag.
     */
    private static final String TAG = FileManagerHelper.class.getSimpleName();

    /**
     * Keeps no fields, so the single companion instance can serve every caller; each method gets
     * its Context or AppDatabase as an argument.
     */
    public final static class FileActions {

        /**
         * Stores the checkbox state under "delete_move_to_trash" so the next confirm dialog opens
         * with the same choice, then passes that Boolean to the callback; dialog and which are not
         * read.
         */
        private static void onDeleteConfirmed(CheckBox cbTrashMove, Function1 callback, DialogInterface dialog, int which) {
            boolean checked = cbTrashMove.isChecked();

            PrefsManager.INSTANCE.putBoolean(
                    "delete_move_to_trash",
                    checked
            );
            // Commits the stored choice before the callback runs.
            PrefsManager.INSTANCE.commit();

            callback.invoke(checked);
        }

        /**
         * Uses the activity's database when the context is a BaseActivity and the companion's
         * getDatabase otherwise. Inserts with id 0 and the current formatted date, then reads the
         * row back by the id the insert returned, so the caller gets the stored row rather than
         * the object built here.
         */
        private Folder insertFolder(Context context, String fileName, long parentFolderId) {
            AppDatabase appDatabase = context instanceof BaseActivity ? ((BaseActivity) context).getAppDatabase() : AppDatabase.companion.getDatabase(context);

            Folder folder = new Folder(
                    0L,
                    fileName,
                    ScanStorage.INSTANCE.formatDate(),
                    false,
                    null,
                    parentFolderId,
                    true,
                    null,
                    153,
                    null
            );

            long id = appDatabase.folderDao().insertFolder(folder);
            return appDatabase.folderDao().getFolder(id);
        }


        /**
         * Opens an empty name field; once a name passes the checks, FolderCreateCallback inserts
         * the folder under parentFolderId and passes the new Folder to callback.
         */
        public final void showCreateFolderDialog(Context context, final long parentFolderId, Function1 callback) {

            String caption = context.getString(R.string.create_new_folder);
            String hint = context.getString(R.string.enter_new_folder_name);
            String buttonText = context.getString(R.string.create);

            showInputDialog(
                    context,
                    caption,
                    hint,
                    "",
                    buttonText,
                    new FolderCreateCallback(callback, context, parentFolderId)
            );
        }

        /**
         * If baseData is neither a folder nor a file, no dialog is shown and the callback never
         * runs. currentName is prefilled in the text field.
         */
        public final void showRenameDialog(Context context, String currentName, final BaseData baseData, Function1 callback) {
            if (baseData.isFolder()) {
                // Two wrappers stand between the dialog and the caller here: FolderRenameCallback,
                // then RenameFolderDialogCallback inside showRenameFolderDialog.
                showRenameFolderDialog(
                        context,
                        currentName,
                        new FolderRenameCallback(callback)
                );
            } else if (baseData.isDocument()) {
                showRenameFileDialog(
                        context,
                        currentName,
                        new FileRenameCallback(callback)
                );
            }
        }

        /**
         * The checkbox starts from the stored "delete_move_to_trash" value, which defaults to true
         * when nothing is stored. Delete saves the checkbox state and calls callback with it;
         * cancel only dismisses.
         */
        public final void showConfirmDeleteDialog(Context context, String name, Function1 callback) {
            boolean isChecked = PrefsManager.INSTANCE.getBoolean("delete_move_to_trash", true);

            // The item's name is formatted into the confirmation text.
            String message = context.getString(R.string.ask_for_delete, name);

            AlertDialog dialog;

            LayoutInflater inflater = LayoutInflater.from(context);
            View viewConfirmDelete = inflater.inflate(R.layout.confirm_delete_layout, null);

            View tvConfirmDelete = viewConfirmDelete.findViewById(R.id.tv_confirm_delete);
            TextView tvDelete = (TextView) tvConfirmDelete;

            View cbConfirmDelete = viewConfirmDelete.findViewById(R.id.cb_confirm_delete);
            CheckBox cbTrashMove = (CheckBox) cbConfirmDelete;

            tvDelete.setText(message);
            cbTrashMove.setChecked(isChecked);

            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm_delete)
                    .setView(viewConfirmDelete)
                    .setPositiveButton(R.string.delete, (yesDialog, yesWhich) -> {
                        // The checkbox is read when the button is pressed, not when the dialog is
                        // built, so the user's last toggle counts.
                        onDeleteConfirmed(
                                cbTrashMove,
                                callback,
                                yesDialog,
                                yesWhich
                        );
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            if (dialog.getWindow() != null) {
                Window window = dialog.getWindow();

                if (window != null) {
                    WindowManager.LayoutParams wlp = window.getAttributes();

                    if (wlp != null) {
                        // Set before show() so the fade style is in place when the dialog opens.
                        wlp.windowAnimations = R.style.FadeEnterExitAnimation;
                    }
                }
            }

            dialog.show();
        }

        /**
         * Copies fileOriginal into fileCopy with one FileChannel.transferTo call covering position
         * 0 to the source size. Returns false without copying when canWriteFile rejects the
         * target, and false with a logged error on any exception, including a missing source. The
         * context is not read.
         */
        private boolean copyFile(File fileOriginal, File fileCopy, Context context) {
            FileInputStream inFileStream = null;
            FileOutputStream outFileStream = null;
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inFileStream = new FileInputStream(fileOriginal);

                // Probing first turns an unwritable destination into a false result instead of an
                // exception.
                if (canWriteFile(fileCopy)) {
                    outFileStream = new FileOutputStream(fileCopy);
                } else {
                    return false;
                }

                inChannel = inFileStream.getChannel();
                outChannel = outFileStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Error when copying file from "
                        + fileOriginal.getAbsolutePath() + " to "
                        + fileCopy.getAbsolutePath(), e);
                return false;
            } finally {
                // Each close sits in its own try so one failure does not skip the others; this
                // also runs on the early false return.
                if (inFileStream != null) {
                    try {
                        inFileStream.close();
                    } catch (Exception e) {

                    }
                }

                if (outFileStream != null) {
                    try {
                        outFileStream.close();
                    } catch (Exception e) {

                    }
                }
                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (Exception e) {

                    }
                }
                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Probes write access by opening the file in append mode; a file created by the probe is removed again.
        private boolean canWriteFile(File file) {
            // A null file counts as not writable.
            if (file == null) {
                return false;
            }

            boolean canWrite = false;
            // Recorded before the probe so that a file the probe itself creates can be told apart
            // and removed afterwards.
            boolean fileExistsBeforeCheck = file.exists();

            try {
                // Append mode opens without truncating, so an existing file's contents survive the
                // probe.
                FileOutputStream out = new FileOutputStream(file, true);
                try {
                    out.close();
                } catch (IOException e) {

                }
            } catch (FileNotFoundException e) {
                // The open failed, so nothing was created and there is nothing to remove.
                return canWrite;
            }

            // Even after a successful open, the answer comes from canWrite on the file that now
            // exists.
            canWrite = file.canWrite();

            if (!fileExistsBeforeCheck) {
                file.delete();
            }
            return canWrite;
        }

        /**
         * initialText prefills the field, and the cursor is placed after it. The callback runs
         * only for a non-empty trimmed name that no existing row already uses.
         */
        private void showInputDialog(Context context, String title, String hint, String initialText, String buttonText, Function1 callback) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.rename_file_dialog_view, null);
            View edtView = view.findViewById(R.id.edt_rename_dialog);
            EditText edtName = (EditText) edtView;
            edtName.setText(initialText);
            // Puts the cursor after the prefilled text, e.g. after "Receipt" at position 7.
            edtName.setSelection(initialText.length());

            View tvCancelView = view.findViewById(R.id.tv_rename_cancel);
            Button btnCancel = (Button) tvCancelView;

            View tvSaveView = view.findViewById(R.id.tv_rename_save);
            Button btnSave = (Button) tvSaveView;

            edtName.setHint(hint);
            btnSave.setText(buttonText);

            // No dialog buttons are set; the layout's own cancel and save buttons drive it.
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();

            if (dialog.getWindow() != null) {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window != null ? window.getAttributes() : null;
                if (wlp != null) {
                    wlp.windowAnimations = R.style.FadeEnterExitAnimation;
                }
            }

            dialog.show();
            // After show(), the window flags that block focus and the input method are cleared and
            // the keyboard is asked to stay visible, so the field can be typed into at once.
            edtName.requestFocus();
            Window window = dialog.getWindow();
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }

            window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }

            btnCancel.setOnClickListener(v -> {
                dialog.dismiss();
            });

            btnSave.setOnClickListener(v -> {
                // Example: " Invoices " becomes "Invoices"; if a folder named "invoices" exists,
                // the field shows the duplicate error and the dialog stays open. An empty result
                // passes the lookup but fails the length check, so nothing happens. Any other name
                // goes to callback, then the dialog closes.
                String newName = StringsKt.trim((CharSequence) edtName.getText().toString()).toString();

                if (!isNameAvailable(context, newName)) {
                    edtName.setError(context.getString(R.string.error_duplicate_name, newName));
                } else if (newName.length() > 0) {
                    callback.invoke(newName);
                    dialog.dismiss();
                }
            });
        }

        /**
         * Compares the name lowercased with Locale.ROOT, so the result does not depend on the
         * device language, against each folder's display name from getAll. Example: "SCANS"
         * clashes with "Scans". Only folder names are compared.
         */
        private boolean isNameAvailable(Context context, String fileName) {
            List<Folder> folders = AppDatabase.companion.getDatabase(context).folderDao().getAll();

            for (int i = 0; i < folders.size(); i++) {
                Folder folder = folders.get(i);

                if (fileName.toLowerCase(Locale.ROOT).equals(folder.getDisplayName().toLowerCase(Locale.ROOT))) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Prefills the field with the current file name; the result passes through
         * RenameFileDialogCallback to callback.
         */
        private void showRenameFileDialog(Context context, String currentFileName, Function1 callback) {
            String caption = context.getString(R.string.rename_file_name);
            String hintText = context.getString(R.string.enter_new_file_name);
            String mainButtonText = context.getString(R.string.rename);

            showInputDialog(
                    context,
                    caption,
                    hintText,
                    currentFileName,
                    mainButtonText,
                    new RenameFileDialogCallback(callback)
            );
        }

        /**
         * Prefills the field with the current folder name; the result passes through
         * RenameFolderDialogCallback to callback.
         */
        private void showRenameFolderDialog(Context context, String currentFolderName, Function1 callback) {
            String caption = context.getString(R.string.rename_folder_name);
            String hintText = context.getString(R.string.enter_new_folder_name);
            String mainButtonText = context.getString(R.string.rename);

            showInputDialog(
                    context,
                    caption,
                    hintText,
                    currentFolderName,
                    mainButtonText,
                    new RenameFolderDialogCallback(callback)
            );
        }

        /**
         * Splits the mixed list by runtime type. Folders, with everything under them, are deleted
         * before the documents passed directly. Items of neither type are skipped.
         */
        public final void deleteItems(List<? extends BaseData> data, AppDatabase appDatabase) {
            List folders = new ArrayList();

            Iterator iterator = data.iterator();
            Object next;
            while (iterator.hasNext()) {
                next = iterator.next();
                if (next instanceof Folder) {
                    folders.add(next);
                }
            }

            this.deleteFolders(folders, appDatabase);
            List documents = new ArrayList();

            iterator = data.iterator();

            while (iterator.hasNext()) {
                next = iterator.next();
                if (next instanceof Document) {
                    documents.add(next);
                }
            }

            this.deleteDocuments(documents, appDatabase);
        }


        /**
         * Collects the scan, original and thumbnail paths before removing all rows in one DAO
         * call, then deletes each file. Paths of length zero are skipped. An empty list skips the
         * DAO call and removes no files.
         */
        private void deleteDocuments(List<Document> documents, AppDatabase appDatabase) {
            List<String> pathScans = new ArrayList();
            List<String> pathOriginals = new ArrayList();
            List<String> pathThumbs = new ArrayList();

            if (!documents.isEmpty()) {
                Iterator iterator = documents.iterator();

                while (iterator.hasNext()) {
                    Document document = (Document) iterator.next();

                    // Document paths are read without a null check, unlike folder thumbnails.
                    if (document.getScannedImagePath().length() > 0) {
                        pathScans.add(document.getScannedImagePath());
                    }

                    if (document.getOriginalImagePath().length() > 0) {
                        pathOriginals.add(document.getOriginalImagePath());
                    }

                    if (document.getThumbPath().length() > 0) {
                        pathThumbs.add(document.getThumbPath());
                    }
                }

                appDatabase.documentDao().deleteDocuments(documents);
            }

            Iterator iterator = pathScans.iterator();

            while (iterator.hasNext()) {
                String path = (String) iterator.next();
                File file = new File(path);
                file.delete();
            }

            iterator = pathOriginals.iterator();

            while (iterator.hasNext()) {
                String path = (String) iterator.next();
                File file = new File(path);
                file.delete();
            }

            iterator = pathThumbs.iterator();

            while (iterator.hasNext()) {
                String path = (String) iterator.next();
                File file = new File(path);
                file.delete();
            }
        }

        /**
         * Each folder's sub-folders, all the way down, are deleted with it, with their documents.
         */
        private void deleteFolders(List<Folder> folders, AppDatabase appDatabase) {
            // An empty list returns before any database call.
            if (folders.isEmpty()) {
                return;
            }

            List allDocuments = new ArrayList();
            List thumbsToRemove = new ArrayList();

            // Example: deleting A, whose child is B, whose child is C. [A] gains B at i=0, C at
            // i=1, nothing at i=2, so all three rows are deleted together. The list passed in is
            // extended in place.
            for (int i = 0; i < folders.size(); i++) {
                Folder folder = folders.get(i);
                // The list grows as it is walked, so the sub-folders' own sub-folders follow.
                folders.addAll(appDatabase.folderDao().getChildFolders(folder.getIdValue()));

                // A folder thumbnail may be null or of length zero; either way it is skipped.
                if (folder.getThumbPath() != null && folder.getThumbPath().length() > 0) {
                    thumbsToRemove.add(folder.getThumbPath());
                }

                // Documents from every visited folder are gathered so deleteDocuments also removes
                // their image files.
                allDocuments.addAll(appDatabase.documentDao().getDocumentsInFolder(folder.getIdValue()));
            }

            // Runs after the walk, so getChildFolders still saw every row.
            appDatabase.folderDao().deleteFolders(folders);

            Iterator iterator = thumbsToRemove.iterator();
            String pathFolderThumb;
            while (iterator.hasNext()) {
                pathFolderThumb = (String) iterator.next();
                File file = new File(pathFolderThumb);
                file.delete();
            }

            if (!allDocuments.isEmpty()) {
                deleteDocuments(allDocuments, appDatabase);
            }
        }

        /**
         * Soft delete: sets the deleted flag and a formatDate stamp on each folder and document,
         * then writes each type back with one update call, skipped when that type has none. No
         * rows or files are removed, and child folders and their documents are left unchanged
         * here.
         */
        public final void moveToTrash(List<? extends BaseData> data, AppDatabase appDatabase) {
            List folders = new ArrayList();

            Iterator iterator = data.iterator();
            Object next;
            while (iterator.hasNext()) {
                next = iterator.next();
                if (next instanceof Folder) {
                    folders.add(next);
                }
            }

            List documents = new ArrayList();

            iterator = data.iterator();
            while (iterator.hasNext()) {
                next = iterator.next();
                if (next instanceof Document) {
                    documents.add(next);
                }
            }

            iterator = folders.iterator();
            while (iterator.hasNext()) {
                next = iterator.next();

                Folder folder = (Folder) next;

                folder.setDeleted(true);

                // Each item gets its own formatDate call.
                String date = ScanStorage.INSTANCE.formatDate();

                folder.setDeletedOnDate(date);
            }

            if (!folders.isEmpty()) {
                appDatabase.folderDao().updateFolders(folders);
            }

            iterator = documents.iterator();
            while (iterator.hasNext()) {
                next = iterator.next();

                Document document = (Document) next;

                document.setDeleted(true);

                String date = ScanStorage.INSTANCE.formatDate();

                document.setDeletedOnDate(date);
            }

            if (!documents.isEmpty()) {
                appDatabase.documentDao().updateDocuments(documents);
            }
        }

        /**
         * Prefills the field with fileName; the same folder-name duplicate check applies before
         * SaveAsCallback passes the name on.
         */
        public final void showSaveAsDialog(Context context, String fileName, Function1 callback) {
            String caption = context.getString(R.string.save_file_as);
            String hintText = context.getString(R.string.enter_new_file_name);
            String mainButtonText = context.getString(android.R.string.ok);

            showInputDialog(
                    context,
                    caption,
                    hintText,
                    fileName,
                    mainButtonText,
                    new SaveAsCallback(callback)
            );
        }

        /**
         * On API 29 (Q) and later, this hands off to copyToMediaStore. Earlier, it copies the
         * scanned image into the pictures directory and returns that File, or null if the copy
         * fails. A same-named file there is overwritten.
         */
        public final File exportDocument(Context context, Document document) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return copyToMediaStore(context, document);
            }

            File pictureDir = ScanStorage.INSTANCE.getPicturesDir();
            // Case-sensitive suffix check: "Receipt" becomes "Receipt.jpg", "scan.jpg" stays, and
            // "scan.JPG" becomes "scan.JPG.jpg".
            File fileToCreate = new File(pictureDir, (StringsKt.endsWith(document.getName(), ".jpg", false) ? document.getName() : document.getName() + ".jpg"));

            File fileOriginal = new File(document.getScannedImagePath());

            if (copyFile(fileOriginal, fileToCreate, context)) {
                return fileToCreate;
            }

            return null;
        }

        /**
         * The returned File is built from the pictures directory and the display name, not from
         * the MediaStore entry. When the copy fails the entry is removed and null is returned.
         */
        private File copyToMediaStore(Context context, Document document) {
            File pictureDir = ScanStorage.INSTANCE.getPicturesDir();
            // Uses the same case-sensitive ".jpg" rule as exportDocument.
            String displayName = StringsKt.endsWith(document.getName(), ".jpg", false) ? document.getName() : document.getName() + ".jpg";
            File fileToCreate = new File(pictureDir, displayName);

            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // The entry is placed in the pictures directory's folder, the path that is returned.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + pictureDir.getName());

            // Creates the MediaStore entry first; the image bytes are then written through the
            // returned Uri.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream fos;
            try {
                fos = resolver.openOutputStream(imageUri);
            } catch (FileNotFoundException e) {
                // Passes the FileNotFoundException on unchecked, so this method declares no throws
                // clause.
                throw rethrow(e);
            }

            File fileOriginal = new File(document.getScannedImagePath());

            FileInputStream inFileStream = null;

            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inFileStream = new FileInputStream(fileOriginal);
                inChannel = inFileStream.getChannel();
                // Reaches the output channel by casting the resolver's stream to FileOutputStream.
                outChannel = fos != null ? ((FileOutputStream) fos).getChannel():null;
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (Exception e) {
                Log.e(TAG, "Error when copying file.", e);
                // Nulling the result marks the copy as failed, which removes the MediaStore entry
                // below.
                fileToCreate = null;
            } finally {
                if (inFileStream != null) {
                    try {
                        inFileStream.close();
                    } catch (Exception e) {

                    }
                }

                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e2) {

                }

                if (inChannel != null) {
                    try {
                        inChannel.close();
                    } catch (Exception e) {

                    }
                }
                if (outChannel != null) {
                    try {
                        outChannel.close();
                    } catch (Exception e) {

                    }
                }
            }
            if (fileToCreate == null) {
                resolver.delete(imageUri, null, null);
            }
            return fileToCreate;
        }

        private FileActions() {
        }

        /**
         * The marker argument is ignored. This constructor is how the companion field gets its
         * instance.
         */
        public FileActions(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Gives classes in this package, such as FolderCreateCallback, access to the private
         * insertFolder through a given instance.
         */
        public static final Folder createFolder(FileActions actions, Context context, String fileName, long parentFolderId) {
            return actions.insertFolder(context, fileName, parentFolderId);
        }

        /**
         * Inserts a folder named "New Folder" with parent id -1 only when getAll returns no
         * folders, so repeated calls add at most one.
         */
        public final void createDefaultFolder(Context context) {
            AppDatabase appDatabase = context instanceof BaseActivity ? ((BaseActivity) context).getAppDatabase() : AppDatabase.companion.getDatabase(context);

            if (appDatabase.folderDao().getAll().isEmpty()) {
                Folder folder = new Folder(
                        0L, "New Folder",
                        ScanStorage.INSTANCE.formatDate(),
                        false,
                        null,
                        -1L,
                        true,
                        null,
                        153,
                        null
                );
                appDatabase.folderDao().insertFolder(folder);
            }

        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased, so the original exception object propagates unchanged. The
            // RuntimeException return type lets callers write "throw rethrow(e)".
            throw (T) thrown;
        }

    }

    /**
     * The single shared FileActions instance used by the dialogs' callback classes.
     */
    public static final FileManagerHelper.FileActions companion = new FileManagerHelper.FileActions((DefaultConstructorMarker) null);

    public static final String getTag() {
        return TAG;
    }
}
