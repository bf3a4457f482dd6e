/*
 * Keeps one Room database for documents and folders for the whole process and exposes its two
 * DAOs. getDatabase builds it on the first call, using the application context so that the
 * instance outlives the activity that asked for it. Later calls return the stored instance.
 */
package com.daltatec.easyscan.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.storage.DocumentDao;
import app.storage.FolderDao;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;
    public static final AppDatabaseCompanion companion = new AppDatabaseCompanion(null);

    public abstract DocumentDao documentDao();

    public abstract FolderDao folderDao();

    public static final AppDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(AppDatabase appDatabase) {
        instance = appDatabase;
    }

    public static final class AppDatabaseCompanion {
        public AppDatabaseCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private AppDatabaseCompanion() {
        }

        /**
         * The database file is named imageDb. fallbackToDestructiveMigration drops and recreates
         * the tables when a stored schema version has no migration, losing their rows.
         * allowMainThreadQueries lets DAO calls run on the UI thread.
         */
        public final AppDatabase getDatabase(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            if (getInstance() == null) {
                Context applicationContext = context.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                setInstance(Room.databaseBuilder(applicationContext, AppDatabase.class, "imageDb").fallbackToDestructiveMigration().allowMainThreadQueries().build());
            }
            AppDatabase appDB = getInstance();
            if (appDB != null) {
                return appDB;
            }
            Intrinsics.throwUninitializedPropertyAccessException("appDB");
            return null;
        }
    }
}
