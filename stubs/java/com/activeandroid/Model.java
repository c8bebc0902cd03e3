// Stand-in for ActiveAndroid (no registry here serves it): a row of a model's table, with its own "Id".
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long save() {
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < info.fields.size(); i++) {
                // Each column value is cast to String, so only String fields work here.
                // ActiveAndroid's models can also store numbers, booleans, dates and other models.
                values.put(TableInfo.quote(info.columns.get(i)), (String) info.fields.get(i).get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(TableInfo.quote(info.tableName), null, values);
        } else {
            ActiveAndroid.getDatabase().update(TableInfo.quote(info.tableName), values, "Id=?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        TableInfo info = ActiveAndroid.getTableInfo(getClass());
        ActiveAndroid.getDatabase().delete(TableInfo.quote(info.tableName), "Id=?", new String[]{String.valueOf(mId)});
    }

    static <T extends Model> List<T> load(Class<T> type, Cursor cursor) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        List<T> rows = new ArrayList<>();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                ((Model) row).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (int i = 0; i < info.fields.size(); i++) {
                    Field field = info.fields.get(i);
                    field.set(row, cursor.getString(cursor.getColumnIndexOrThrow(info.columns.get(i))));
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
