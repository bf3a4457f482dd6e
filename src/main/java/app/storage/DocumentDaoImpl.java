/*
 * Stores and reads Document rows in the documents table through Room on SQLite. The constructor
 * builds four reusable write statements on the shared database: an insert, a delete by id, a
 * full-row update by id and a delete-all. Each write method wraps its statement in a transaction
 * that commits only if the statement finishes without throwing. Each read binds its arguments into
 * a pooled query, walks the cursor, maps each row's thirteen columns into a Document by column
 * name, and then closes the cursor and returns the query to the pool in a finally block. Soft
 * deletion is a flag: most reads filter on is_deleted, while deleteDocuments removes rows
 * outright.
 */
package app.storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements DocumentDao with synchronous calls that run on the caller's thread against the given
 * RoomDatabase.
 */
public final class DocumentDaoImpl implements DocumentDao {
    /**
     * Shared database handle; every method checks transaction state on it, and the write methods
     * open and close their own transaction on it.
     */
    private final RoomDatabase __db;

    /**
     * Inserts one Document per call and can hand back the row id; its SQL and bindings are fixed
     * when the DAO is built.
     */
    private final EntityInsertionAdapter<Document> __insertionAdapterOfDocument;

    /**
     * Deletes by id alone, so no other field of the Document affects which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter<Document> __deletionAdapterOfDocument;

    /**
     * Rewrites all thirteen columns of the row whose id matches the Document's id.
     */
    private final EntityDeletionOrUpdateAdapter<Document> __updateAdapterOfDocument;

    /**
     * Holds the delete-all statement; a SharedSQLiteStatement hands out its compiled statement
     * through acquire and must get it back through release.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearDocuments;

    /**
     * Builds every write statement once per DAO instance, so later calls reuse the same SQL text
     * instead of rebuilding it.
     */
    public DocumentDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfDocument = new EntityInsertionAdapter<Document>(db) {
            @Override
            protected String createQuery() {
                // INSERT OR ABORT makes a constraint conflict, such as a duplicate id, fail with
                // an exception and undo this statement. nullif(?, 0) sends NULL in place of an id
                // of 0, so the table's own key rules decide the id; an id of 0 binds NULL, while
                // an id of 7 binds 7.
                return "INSERT OR ABORT INTO `documents` (`id`,`name`,`created_date`,`is_deleted`,`deleted_on_date`,`folder_id`,`original_image_path`,`scanned_image_path`,`thumb_path`,`size`,`resolution`,`priority`,`favourite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Document value) {
                // Slot numbers follow the column list in createQuery, slot 1 for id up to slot 13
                // for favourite; changing the order on one side without the other writes values
                // into the wrong columns.
                statement.bindLong(1, value.getId());
                // bindString is only ever given non-null text; a null field goes through bindNull
                // so the column stores SQL NULL.
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getCreatedDate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCreatedDate());
                }
                // Booleans are stored as the integers 1 or 0; the readers below turn any nonzero
                // value back into true.
                statement.bindLong(4, value.isDeleted() ? 1L : 0L);
                if (value.getDeletedOnDate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDeletedOnDate());
                }
                // folder_id is a primitive and always gets a number, never NULL; the same holds
                // for priority in slot 12.
                statement.bindLong(6, value.getFolderId());
                if (value.getOriginalImagePath() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getOriginalImagePath());
                }
                if (value.getScannedImagePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getScannedImagePath());
                }
                if (value.getThumbPath() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getThumbPath());
                }
                if (value.getSize() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getSize());
                }
                if (value.getResolution() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getResolution());
                }
                statement.bindLong(12, value.getPriority());
                statement.bindLong(13, value.isFavourite() ? 1L : 0L);
            }
        };
        // Shares the database with the other adapters; handle and handleMultiple run its one
        // statement per Document.
        this.__deletionAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `documents` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Document value) {
                // Only the id is bound; a Document whose id matches no row deletes nothing and
                // raises no error.
                statement.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfDocument = new EntityDeletionOrUpdateAdapter<Document>(db) {
            @Override
            protected String createQuery() {
                // UPDATE OR ABORT aborts the statement on a constraint conflict. SET includes id,
                // but slot 1 and slot 14 both take the same getId() value, so the key of a row
                // never changes through this adapter.
                return "UPDATE OR ABORT `documents` SET `id` = ?,`name` = ?,`created_date` = ?,`is_deleted` = ?,`deleted_on_date` = ?,`folder_id` = ?,`original_image_path` = ?,`scanned_image_path` = ?,`thumb_path` = ?,`size` = ?,`resolution` = ?,`priority` = ?,`favourite` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Document value) {
                // Slots 1 to 13 mirror the insert binding exactly, so both statements store a
                // Document the same way.
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getCreatedDate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCreatedDate());
                }
                statement.bindLong(4, value.isDeleted() ? 1L : 0L);
                if (value.getDeletedOnDate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDeletedOnDate());
                }
                statement.bindLong(6, value.getFolderId());
                if (value.getOriginalImagePath() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getOriginalImagePath());
                }
                if (value.getScannedImagePath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getScannedImagePath());
                }
                if (value.getThumbPath() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getThumbPath());
                }
                if (value.getSize() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getSize());
                }
                if (value.getResolution() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getResolution());
                }
                statement.bindLong(12, value.getPriority());
                statement.bindLong(13, value.isFavourite() ? 1L : 0L);
                // Slot 14 feeds the WHERE clause; a Document whose id has no row updates nothing.
                statement.bindLong(14, value.getId());
            }
        };
        this.__preparedStmtOfClearDocuments = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // No WHERE clause and no arguments: every row goes, soft-deleted or not.
                final String _query = "DELETE FROM documents";
                return _query;
            }
        };
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insertDocument(final Document document) {
        // Room's guard that throws if this blocking call is made from inside a suspending Room
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId yields the new row's id; the finally block commits before that
            // value reaches the caller.
            final long _result = __insertionAdapterOfDocument.insertAndReturnId(document);
            // Marks the transaction for commit; if the insert throws, this line is skipped and
            // endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Always runs, so the transaction is closed whether the insert succeeded or threw.
            __db.endTransaction();
        }
    }

    @Override
    public void deleteDocuments(final List<Document> documents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per list entry inside this single transaction,
            // so a failure on any entry rolls back the earlier deletions in the list; an empty
            // list changes no rows.
            __deletionAdapterOfDocument.handleMultiple(documents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateDocuments(final List<Document> documents) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each Document is updated in list order within one transaction; if any update aborts,
            // none of the list's changes remain.
            __updateAdapterOfDocument.handleMultiple(documents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateDocument(final Document document) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Single-row form of updateDocuments; the changed-row count from handle is not
            // returned, so callers get no sign of whether a row matched.
            __updateAdapterOfDocument.handle(document);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearDocuments() {
        __db.assertNotSuspendingTransaction();
        // Acquire comes before the transaction and release sits in the outer finally, so the
        // statement goes back to its holder even when beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearDocuments.acquire();
        try {
            __db.beginTransaction();
            try {
                // executeUpdateDelete returns the number of rows removed; that count is dropped
                // here.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfClearDocuments.release(_stmt);
        }
    }

    @Override
    public List<Document> getActiveDocumentsInFolder(final long folderId) {
        // Only rows with is_deleted exactly 0, in ascending priority; rows with equal priority
        // come back in whatever order SQLite yields.
        final String _sql = "select * from documents where is_deleted = 0 and folder_id = ? order by priority asc";
        // acquire takes a query object from Room's shared pool with room for one argument; it has
        // to be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Arguments are 1-based: index 1 fills the single placeholder.
        _statement.bindLong(_argIndex, folderId);
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal is used.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so the column order of select * does not matter; a
            // missing column throws IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfDeletedOnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_on_date");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_image_path");
            final int _cursorIndexOfScannedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "scanned_image_path");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_path");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
            // getCount sizes the list up front; no matching rows gives an empty list, never null.
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                // isNull is checked before getString so that a NULL text column becomes a Java
                // null.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpCreatedDate;
                if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                    _tmpCreatedDate = null;
                } else {
                    _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
                }
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                // Any nonzero integer reads as true, matching the 1 or 0 written by the adapters.
                _tmpIsDeleted = _tmp != 0;
                final String _tmpDeletedOnDate;
                if (_cursor.isNull(_cursorIndexOfDeletedOnDate)) {
                    _tmpDeletedOnDate = null;
                } else {
                    _tmpDeletedOnDate = _cursor.getString(_cursorIndexOfDeletedOnDate);
                }
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                final String _tmpOriginalImagePath;
                if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
                    _tmpOriginalImagePath = null;
                } else {
                    _tmpOriginalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
                }
                final String _tmpScannedImagePath;
                if (_cursor.isNull(_cursorIndexOfScannedImagePath)) {
                    _tmpScannedImagePath = null;
                } else {
                    _tmpScannedImagePath = _cursor.getString(_cursorIndexOfScannedImagePath);
                }
                final String _tmpThumbPath;
                if (_cursor.isNull(_cursorIndexOfThumbPath)) {
                    _tmpThumbPath = null;
                } else {
                    _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                }
                final String _tmpSize;
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null;
                } else {
                    _tmpSize = _cursor.getString(_cursorIndexOfSize);
                }
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpFavourite;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
                _tmpFavourite = _tmp_1 != 0;
                // Argument order must match Document's constructor: id, name, createdDate,
                // isDeleted, deletedOnDate, folderId, the three paths, size, resolution, priority
                // and favourite.
                _item = new Document(_tmpId,_tmpName,_tmpCreatedDate,_tmpIsDeleted,_tmpDeletedOnDate,_tmpFolderId,_tmpOriginalImagePath,_tmpScannedImagePath,_tmpThumbPath,_tmpSize,_tmpResolution,_tmpPriority,_tmpFavourite);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor closes before the query returns to the pool, on a normal return and on an
            // exception alike.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Document> getDocumentsInFolder(final long folderId) {
        // No is_deleted filter and no ORDER BY: soft-deleted rows are included and the order is
        // whatever SQLite returns.
        final String _sql = "select * from documents where folder_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, folderId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfDeletedOnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_on_date");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_image_path");
            final int _cursorIndexOfScannedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "scanned_image_path");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_path");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
            // Rows are mapped with the same per-column conversions as getActiveDocumentsInFolder.
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpCreatedDate;
                if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                    _tmpCreatedDate = null;
                } else {
                    _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
                }
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp != 0;
                final String _tmpDeletedOnDate;
                if (_cursor.isNull(_cursorIndexOfDeletedOnDate)) {
                    _tmpDeletedOnDate = null;
                } else {
                    _tmpDeletedOnDate = _cursor.getString(_cursorIndexOfDeletedOnDate);
                }
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                final String _tmpOriginalImagePath;
                if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
                    _tmpOriginalImagePath = null;
                } else {
                    _tmpOriginalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
                }
                final String _tmpScannedImagePath;
                if (_cursor.isNull(_cursorIndexOfScannedImagePath)) {
                    _tmpScannedImagePath = null;
                } else {
                    _tmpScannedImagePath = _cursor.getString(_cursorIndexOfScannedImagePath);
                }
                final String _tmpThumbPath;
                if (_cursor.isNull(_cursorIndexOfThumbPath)) {
                    _tmpThumbPath = null;
                } else {
                    _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                }
                final String _tmpSize;
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null;
                } else {
                    _tmpSize = _cursor.getString(_cursorIndexOfSize);
                }
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpFavourite;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
                _tmpFavourite = _tmp_1 != 0;
                // Built from the row's stored values; changes to the returned object reach the
                // table only through updateDocument or updateDocuments.
                _item = new Document(_tmpId,_tmpName,_tmpCreatedDate,_tmpIsDeleted,_tmpDeletedOnDate,_tmpFolderId,_tmpOriginalImagePath,_tmpScannedImagePath,_tmpThumbPath,_tmpSize,_tmpResolution,_tmpPriority,_tmpFavourite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countActiveInFolder(final long folderId) {
        // COUNT(id) counts active rows in the folder whose id is not NULL; an empty folder yields
        // one row holding 0, not an empty result.
        final String _sql = "SELECT COUNT(id) FROM documents where is_deleted = 0 and folder_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, folderId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An aggregate without GROUP BY returns exactly one row, so the else branch is only a
            // fallback that also gives 0.
            if (_cursor.moveToFirst()) {
                final int _tmp;
                // Column 0 is read by position because the aggregate column has no fixed name to
                // look up.
                _tmp = _cursor.getInt(0);
                _result = _tmp;
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getMaxPosition(final long folderId) {
        // IFNULL turns the NULL that MAX gives when no rows match into 0. With priorities 2 and 5
        // the result is 5; a folder with no active documents gives 0, the same as a folder whose
        // highest priority is 0. Soft-deleted rows are ignored.
        final String _sql = "SELECT IFNULL(MAX(priority), 0) FROM documents where is_deleted = 0 and folder_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, folderId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // getInt reads the single aggregate value as an int.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Document> getDeletedDocuments() {
        // Matches is_deleted = 1 exactly, across all folders. created_date is bound as text, so
        // the descending order is a text comparison and is newest first only if the stored format
        // sorts that way.
        final String _sql = "select * from documents where is_deleted = 1 order by created_date desc";
        // No arguments: the query still comes from the pool and is released, but nothing is bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfDeletedOnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_on_date");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_image_path");
            final int _cursorIndexOfScannedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "scanned_image_path");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_path");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpCreatedDate;
                if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                    _tmpCreatedDate = null;
                } else {
                    _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
                }
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                // Always true for rows from this query, since it keeps only is_deleted = 1.
                _tmpIsDeleted = _tmp != 0;
                final String _tmpDeletedOnDate;
                if (_cursor.isNull(_cursorIndexOfDeletedOnDate)) {
                    _tmpDeletedOnDate = null;
                } else {
                    _tmpDeletedOnDate = _cursor.getString(_cursorIndexOfDeletedOnDate);
                }
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                final String _tmpOriginalImagePath;
                if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
                    _tmpOriginalImagePath = null;
                } else {
                    _tmpOriginalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
                }
                final String _tmpScannedImagePath;
                if (_cursor.isNull(_cursorIndexOfScannedImagePath)) {
                    _tmpScannedImagePath = null;
                } else {
                    _tmpScannedImagePath = _cursor.getString(_cursorIndexOfScannedImagePath);
                }
                final String _tmpThumbPath;
                if (_cursor.isNull(_cursorIndexOfThumbPath)) {
                    _tmpThumbPath = null;
                } else {
                    _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                }
                final String _tmpSize;
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null;
                } else {
                    _tmpSize = _cursor.getString(_cursorIndexOfSize);
                }
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpFavourite;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
                _tmpFavourite = _tmp_1 != 0;
                _item = new Document(_tmpId,_tmpName,_tmpCreatedDate,_tmpIsDeleted,_tmpDeletedOnDate,_tmpFolderId,_tmpOriginalImagePath,_tmpScannedImagePath,_tmpThumbPath,_tmpSize,_tmpResolution,_tmpPriority,_tmpFavourite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Document> getFavouriteDocuments() {
        // Needs favourite = 1 and is_deleted = 0 with no folder filter, ordered by id ascending.
        final String _sql = "select * from documents where is_deleted = 0 and favourite = 1 order by id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfDeletedOnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_on_date");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_image_path");
            final int _cursorIndexOfScannedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "scanned_image_path");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_path");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
            final List<Document> _result = new ArrayList<Document>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Document _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpCreatedDate;
                if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                    _tmpCreatedDate = null;
                } else {
                    _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
                }
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp != 0;
                final String _tmpDeletedOnDate;
                if (_cursor.isNull(_cursorIndexOfDeletedOnDate)) {
                    _tmpDeletedOnDate = null;
                } else {
                    _tmpDeletedOnDate = _cursor.getString(_cursorIndexOfDeletedOnDate);
                }
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                final String _tmpOriginalImagePath;
                if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
                    _tmpOriginalImagePath = null;
                } else {
                    _tmpOriginalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
                }
                final String _tmpScannedImagePath;
                if (_cursor.isNull(_cursorIndexOfScannedImagePath)) {
                    _tmpScannedImagePath = null;
                } else {
                    _tmpScannedImagePath = _cursor.getString(_cursorIndexOfScannedImagePath);
                }
                final String _tmpThumbPath;
                if (_cursor.isNull(_cursorIndexOfThumbPath)) {
                    _tmpThumbPath = null;
                } else {
                    _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                }
                final String _tmpSize;
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null;
                } else {
                    _tmpSize = _cursor.getString(_cursorIndexOfSize);
                }
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpFavourite;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
                // Always true here, since the query keeps only favourite = 1.
                _tmpFavourite = _tmp_1 != 0;
                _item = new Document(_tmpId,_tmpName,_tmpCreatedDate,_tmpIsDeleted,_tmpDeletedOnDate,_tmpFolderId,_tmpOriginalImagePath,_tmpScannedImagePath,_tmpThumbPath,_tmpSize,_tmpResolution,_tmpPriority,_tmpFavourite);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Document getDocument(final long id) {
        // A soft-deleted id gives the same null result as an unknown id.
        final String _sql = "select * from documents where is_deleted = 0 and id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfDeletedOnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_on_date");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfOriginalImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_image_path");
            final int _cursorIndexOfScannedImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "scanned_image_path");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_path");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite");
            final Document _result;
            // moveToFirst reads at most one row; since id is matched, any further row is not
            // consulted.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpCreatedDate;
                if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                    _tmpCreatedDate = null;
                } else {
                    _tmpCreatedDate = _cursor.getString(_cursorIndexOfCreatedDate);
                }
                final boolean _tmpIsDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDeleted);
                _tmpIsDeleted = _tmp != 0;
                final String _tmpDeletedOnDate;
                if (_cursor.isNull(_cursorIndexOfDeletedOnDate)) {
                    _tmpDeletedOnDate = null;
                } else {
                    _tmpDeletedOnDate = _cursor.getString(_cursorIndexOfDeletedOnDate);
                }
                final long _tmpFolderId;
                _tmpFolderId = _cursor.getLong(_cursorIndexOfFolderId);
                final String _tmpOriginalImagePath;
                if (_cursor.isNull(_cursorIndexOfOriginalImagePath)) {
                    _tmpOriginalImagePath = null;
                } else {
                    _tmpOriginalImagePath = _cursor.getString(_cursorIndexOfOriginalImagePath);
                }
                final String _tmpScannedImagePath;
                if (_cursor.isNull(_cursorIndexOfScannedImagePath)) {
                    _tmpScannedImagePath = null;
                } else {
                    _tmpScannedImagePath = _cursor.getString(_cursorIndexOfScannedImagePath);
                }
                final String _tmpThumbPath;
                if (_cursor.isNull(_cursorIndexOfThumbPath)) {
                    _tmpThumbPath = null;
                } else {
                    _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                }
                final String _tmpSize;
                if (_cursor.isNull(_cursorIndexOfSize)) {
                    _tmpSize = null;
                } else {
                    _tmpSize = _cursor.getString(_cursorIndexOfSize);
                }
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpFavourite;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfFavourite);
                _tmpFavourite = _tmp_1 != 0;
                _result = new Document(_tmpId,_tmpName,_tmpCreatedDate,_tmpIsDeleted,_tmpDeletedOnDate,_tmpFolderId,_tmpOriginalImagePath,_tmpScannedImagePath,_tmpThumbPath,_tmpSize,_tmpResolution,_tmpPriority,_tmpFavourite);
            } else {
                // null covers both a missing id and a soft-deleted one, so callers must check for
                // it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
