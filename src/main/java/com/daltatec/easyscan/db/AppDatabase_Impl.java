/*
 * Implements AppDatabase on Room's open-helper machinery: it creates, checks and drops the folders
 * and documents tables, sets up change tracking for them and hands out DAO instances. Room calls
 * createOpenHelper when the database is first opened. The delegate built there creates the tables
 * in a new file, compares existing tables against the expected columns on open, and drops them
 * when a destructive migration is needed. clearAllTables empties both tables. folderDao and
 * documentDao each lazily create one DAO bound to this database.
 */
package com.daltatec.easyscan.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.storage.DocumentDaoImpl;
import app.storage.FolderDao;
import app.storage.FolderDaoImpl;
import app.storage.DocumentDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked null check in folderDao sees a fully built DAO published by
     * another thread; documentDao below works the same way.
     */
    private volatile FolderDao folderDao;
    private volatile DocumentDao documentDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The 4 given to the delegate is the schema version. When the file holds another version
        // and no migration exists, the destructive fallback set in AppDatabase leads to
        // dropAllTables and then createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(4) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // These columns must match onValidateSchema exactly; folders.thumb_path may be
                // null while documents.thumb_path is NOT NULL, and the validation maps repeat that
                // difference.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `folders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `created_date` TEXT NOT NULL, `is_deleted` INTEGER NOT NULL, `deleted_on_date` TEXT NOT NULL, `parent_folder_id` INTEGER NOT NULL, `is_folder` INTEGER NOT NULL, `thumb_path` TEXT, `count` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `documents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `created_date` TEXT NOT NULL, `is_deleted` INTEGER NOT NULL, `deleted_on_date` TEXT NOT NULL, `folder_id` INTEGER NOT NULL, `original_image_path` TEXT NOT NULL, `scanned_image_path` TEXT NOT NULL, `thumb_path` TEXT NOT NULL, `size` TEXT NOT NULL, `resolution` TEXT NOT NULL, `priority` INTEGER NOT NULL, `favourite` INTEGER NOT NULL)");
                // Room keeps the schema identity hash in row 42 of this table and compares it on
                // open with the first hash passed to RoomOpenHelper below; a mismatch signals a
                // schema change without a version bump.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e7adf753cb00b0aa3de059a8874ad01d')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `folders`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `documents`");
                // Registered callbacks hear of the destructive migration only after both tables
                // have been dropped.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < AppDatabase_Impl.this.mCallbacks.size(); i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < AppDatabase_Impl.this.mCallbacks.size(); i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database handle and the invalidation tracker are set before the callbacks
                // run, so the callbacks find Room ready to use.
                AppDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                AppDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0; i < AppDatabase_Impl.this.mCallbacks.size(); i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Removes the triggers Room uses to keep FTS tables in sync before any migration;
                // with no FTS tables defined here, it finds none.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Each Column takes the name, the declared type, a not-null flag, the primary-key
                // position (1 for id, 0 for the rest), a default value (none here) and a final
                // flag.
                HashMap hashMap = new HashMap(9);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap.put("created_date", new TableInfo.Column("created_date", "TEXT", true, 0, null, 1));
                hashMap.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, 1));
                hashMap.put("deleted_on_date", new TableInfo.Column("deleted_on_date", "TEXT", true, 0, null, 1));
                hashMap.put("parent_folder_id", new TableInfo.Column("parent_folder_id", "INTEGER", true, 0, null, 1));
                hashMap.put("is_folder", new TableInfo.Column("is_folder", "INTEGER", true, 0, null, 1));
                hashMap.put("thumb_path", new TableInfo.Column("thumb_path", "TEXT", false, 0, null, 1));
                hashMap.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
                // The two empty sets mean the expected table has no foreign keys and no indices.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo tableInfo = new TableInfo("folders", hashMap, hashSet, hashSet2);
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "folders");
                // A mismatch returns a failed result that carries the expected and found layouts,
                // and Room reports it as an error when the database opens.
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "folders(com.daltatec.easyscan.db.Folder).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                HashMap hashMap2 = new HashMap(13);
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap2.put("created_date", new TableInfo.Column("created_date", "TEXT", true, 0, null, 1));
                hashMap2.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, 1));
                hashMap2.put("deleted_on_date", new TableInfo.Column("deleted_on_date", "TEXT", true, 0, null, 1));
                hashMap2.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0, null, 1));
                hashMap2.put("original_image_path", new TableInfo.Column("original_image_path", "TEXT", true, 0, null, 1));
                hashMap2.put("scanned_image_path", new TableInfo.Column("scanned_image_path", "TEXT", true, 0, null, 1));
                hashMap2.put("thumb_path", new TableInfo.Column("thumb_path", "TEXT", true, 0, null, 1));
                hashMap2.put("size", new TableInfo.Column("size", "TEXT", true, 0, null, 1));
                hashMap2.put("resolution", new TableInfo.Column("resolution", "TEXT", true, 0, null, 1));
                hashMap2.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                hashMap2.put("favourite", new TableInfo.Column("favourite", "INTEGER", true, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo2 = new TableInfo("documents", hashMap2, hashSet3, hashSet4);
                TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "documents");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "documents(com.daltatec.easyscan.db.Document).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                // Reached only when both tables match their expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "e7adf753cb00b0aa3de059a8874ad01d", "c956fd1319a31f9e3465678dc21365db");
        // The helper comes from the configuration's own factory and takes the configuration's
        // name, so it opens the imageDb file set in AppDatabase.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.name(databaseConfiguration.name).callback(openHelper).build());
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Empties both tables in one transaction, then compacts the file when no transaction is
        // left open.
        super.assertNotMainThread();
        SupportSQLiteDatabase supportSQLiteDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            supportSQLiteDatabase.execSQL("DELETE FROM `folders`");
            supportSQLiteDatabase.execSQL("DELETE FROM `documents`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpointing the write-ahead log moves its pages into the main file before VACUUM
            // compacts it; the cursor is closed at once because its rows are not used.
            supportSQLiteDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!supportSQLiteDatabase.inTransaction()) {
                supportSQLiteDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are mapped; observers of folders or documents are told when
        // writes touch those tables.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "folders", "documents");
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No auto migrations are declared, so a version change relies on the destructive fallback
        // set in AppDatabase.
        return new ArrayList();
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports, so Room can
        // check that they were supplied.
        HashMap hashMap = new HashMap();
        hashMap.put(FolderDao.class, FolderDaoImpl.getRequiredConverters());
        hashMap.put(DocumentDao.class, DocumentDaoImpl.getRequiredConverters());
        return hashMap;
    }

    @Override // com.daltatec.easyscan.db.AppDatabase
    public FolderDao folderDao() {
        FolderDao dao;
        // Double-checked locking. The fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads from each creating one.
        if (this.folderDao != null) {
            return this.folderDao;
        }
        synchronized (this) {
            if (this.folderDao == null) {
                this.folderDao = new FolderDaoImpl(this);
            }
            dao = this.folderDao;
        }
        return dao;
    }

    @Override // com.daltatec.easyscan.db.AppDatabase
    public DocumentDao documentDao() {
        DocumentDao dao;
        // Same pattern as folderDao, keeping a single DocumentDaoImpl per database instance.
        if (this.documentDao != null) {
            return this.documentDao;
        }
        synchronized (this) {
            if (this.documentDao == null) {
                this.documentDao = new DocumentDaoImpl(this);
            }
            dao = this.documentDao;
        }
        return dao;
    }
}
