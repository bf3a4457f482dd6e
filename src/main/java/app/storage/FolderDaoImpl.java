/*
 * Maps Folder objects to rows of the folders table and back. Writes go through three adapters
 * built once in the constructor, for insert, update and delete by id, plus one shared statement
 * that empties the table. Each write method wraps its work in a transaction that commits only if
 * nothing threw. All reads pass through query, which maps the nine columns back onto Folder and
 * restores its position. Every method first has Room assert that it isn't inside a suspending
 * transaction.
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
 * Room data access for the folders table, built like DocumentDaoImpl. Every write runs in its own
 * transaction, and every read releases its cursor and pooled query in a finally block. The
 * folder's position is kept in the count column.
 */
public final class FolderDaoImpl implements FolderDao {
    /**
     * The database that every statement and transaction here runs on; the adapters created in the
     * constructor hold it too.
     */
    private final RoomDatabase __db;

    /**
     * OR ABORT makes a conflicting insert fail with an exception, so insertFolder throws and its
     * transaction rolls back.
     */
    private final EntityInsertionAdapter<Folder> __insertionAdapterOfFolder;

    private final EntityDeletionOrUpdateAdapter<Folder> __deletionAdapterOfFolder;

    /**
     * Matches rows by the folder's id; a Folder whose id has no row changes nothing.
     */
    private final EntityDeletionOrUpdateAdapter<Folder> __updateAdapterOfFolder;

    /**
     * One compiled statement reused across calls; clearFolders acquires it and must release it.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearFolders;

    public FolderDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfFolder = new EntityInsertionAdapter<Folder>(db) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) lets the database choose the key of a Folder built with id 0.
                return "INSERT OR ABORT INTO `folders` (`id`,`name`,`created_date`,`is_deleted`,`deleted_on_date`,`parent_folder_id`,`is_folder`,`thumb_path`,`count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Folder value) {
                // Through nullif, id 0 becomes NULL and the table assigns the key, while any other
                // id, say 7, is inserted as given.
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
                // Booleans are stored as 1 or 0; query turns them back with != 0.
                statement.bindLong(4, value.isDeleted() ? 1L : 0L);
                if (value.getDeletedOnDate() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDeletedOnDate());
                }
                // The parent id is always bound as a number, never NULL.
                statement.bindLong(6, value.getParentFolderId());
                statement.bindLong(7, value.isFolder() ? 1L : 0L);
                if (value.getThumbPath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getThumbPath());
                }
                // The folder's position is stored in the count column.
                statement.bindLong(9, value.getPosition());
            }
        };
        this.__deletionAdapterOfFolder = new EntityDeletionOrUpdateAdapter<Folder>(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `folders` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Folder value) {
                // Only the id is bound; the other fields of the Folder are ignored.
                statement.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfFolder = new EntityDeletionOrUpdateAdapter<Folder>(db) {
            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `folders` SET `id` = ?,`name` = ?,`created_date` = ?,`is_deleted` = ?,`deleted_on_date` = ?,`parent_folder_id` = ?,`is_folder` = ?,`thumb_path` = ?,`count` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Folder value) {
                // The id fills both the SET slot and the WHERE slot, so an update rewrites the
                // matching row with its own key and can't move a folder to another id.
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
                statement.bindLong(6, value.getParentFolderId());
                statement.bindLong(7, value.isFolder() ? 1L : 0L);
                if (value.getThumbPath() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getThumbPath());
                }
                // The folder's position is stored in the count column.
                statement.bindLong(9, value.getPosition());
                statement.bindLong(10, value.getId());
            }
        };
        this.__preparedStmtOfClearFolders = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // No WHERE clause: every folder, trashed or not, is removed.
                final String _query = "DELETE FROM folders";
                return _query;
            }
        };
    }

    // This DAO needs no type converters.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public long insertFolder(final Folder folder) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id of the new row, which is the generated key when the folder's id
            // was 0.
            final long _result = __insertionAdapterOfFolder.insertAndReturnId(folder);
            // Marking success before endTransaction commits the insert. If the adapter throws,
            // this line is skipped and the finally block rolls the insert back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteFolders(final List<Folder> folders) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All folders are deleted in one transaction, so either every delete applies or none
            // does; an empty list does nothing.
            __deletionAdapterOfFolder.handleMultiple(folders);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateFolders(final List<Folder> folders) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The same all-or-nothing transaction as deleteFolders, with one UPDATE per folder.
            __updateAdapterOfFolder.handleMultiple(folders);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateFolder(final Folder folder) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfFolder.handle(folder);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clearFolders() {
        __db.assertNotSuspendingTransaction();
        // Acquired outside the transaction and released in the outer finally, so the statement
        // goes back to its holder even when the delete fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearFolders.acquire();
        try {
            __db.beginTransaction();
            try {
                // The number of deleted rows is not used.
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfClearFolders.release(_stmt);
        }
    }

    @Override
    public List<Folder> getAll() {
        // Every folder, trashed ones included.
        return query(RoomSQLiteQuery.acquire("select * from folders", 0));
    }

    @Override
    public Folder getFolder(final long id) {
        // Looks a folder up by its own id, whether or not it is in the trash; null when no row has
        // this id.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from folders where id = ?", 1);
        // The id is bound as a parameter, not spliced into the SQL text.
        _statement.bindLong(1, id);
        final List<Folder> _result = query(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<Folder> getChildFolders(final long parentFolderId) {
        // Folders directly inside the given folder that are not in the trash.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from folders where is_deleted = 0 and parent_folder_id = ?", 1);
        _statement.bindLong(1, parentFolderId);
        return query(_statement);
    }

    @Override
    public List<Folder> getVisibleFolders() {
        // Every folder that is not in the trash.
        return query(RoomSQLiteQuery.acquire("select * from folders where is_deleted = 0", 0));
    }

    @Override
    public List<Folder> getDeletedFolders() {
        // Folders in the trash.
        return query(RoomSQLiteQuery.acquire("select * from folders where is_deleted = 1", 0));
    }

    /**
     * Runs a bound query and reads its rows; the count column becomes each folder's position. The
     * cursor and the pooled query are released in the finally block.
     */
    private List<Folder> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // The cursor isn't copied into memory first, so it stays open while the rows are read and
        // is closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop; a missing column throws
            // rather than reading the wrong one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
            final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfDeletedOnDate = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_on_date");
            final int _cursorIndexOfParentFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_folder_id");
            final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
            final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_path");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            // Sized to the row count so the list doesn't grow while filling.
            final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor takes eight columns, and nullable text columns map NULL to null.
                final Folder _item = new Folder(_cursor.getLong(_cursorIndexOfId),
                        _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                        _cursor.isNull(_cursorIndexOfCreatedDate) ? null : _cursor.getString(_cursorIndexOfCreatedDate),
                        _cursor.getInt(_cursorIndexOfIsDeleted) != 0,
                        _cursor.isNull(_cursorIndexOfDeletedOnDate) ? null : _cursor.getString(_cursorIndexOfDeletedOnDate),
                        _cursor.getLong(_cursorIndexOfParentFolderId),
                        _cursor.getInt(_cursorIndexOfIsFolder) != 0,
                        _cursor.isNull(_cursorIndexOfThumbPath) ? null : _cursor.getString(_cursorIndexOfThumbPath));
                _item.setPosition(_cursor.getInt(_cursorIndexOfCount));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing returns the query to Room's pool, so callers must not use the statement
            // after query returns.
            _statement.release();
        }
    }
}
