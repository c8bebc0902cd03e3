// Stand-in for ActiveAndroid (no registry here serves it): a small replacement over Android's SQLite. initialize()
// (called by content.ContentProvider when the app starts) opens the configured database, creates each model's table
// and adds missing columns when the version goes up.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteOpenHelper sHelper;
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(final Configuration configuration) {
        if (sHelper != null) {
            sHelper.close();
        }
        sTables.clear();
        for (Class<? extends Model> type : configuration.getModelClasses()) {
            sTables.put(type, new TableInfo(type));
        }
        sHelper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null, configuration.getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // On a version increase this only creates missing tables and adds missing TEXT
                // columns. Unlike ActiveAndroid, it runs no migration scripts from the app's
                // assets and never drops or alters a column.
                createTables(db);
            }
        };
        sHelper.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialised: the ContentProvider has not started");
        }
        return sHelper.getWritableDatabase();
    }

    static TableInfo getTableInfo(Class<?> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            throw new IllegalArgumentException(type.getName() + " is not a model of the configuration");
        }
        return info;
    }

    private static void createTables(SQLiteDatabase db) {
        for (TableInfo info : sTables.values()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TableInfo.quote(info.tableName))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String column : info.columns) {
                // Every column is TEXT here, whereas ActiveAndroid picks the SQLite type from the
                // field's Java type.
                sql.append(", ").append(TableInfo.quote(column)).append(" TEXT");
            }
            db.execSQL(sql.append(")").toString());

            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + TableInfo.quote(info.tableName) + ")", null);
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
            cursor.close();
            for (String column : info.columns) {
                if (!existing.contains(column)) {
                    db.execSQL("ALTER TABLE " + TableInfo.quote(info.tableName) + " ADD COLUMN " + TableInfo.quote(column) + " TEXT");
                }
            }
        }
    }
}
