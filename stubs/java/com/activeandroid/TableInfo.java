// Stand-in for ActiveAndroid (no registry here serves it): a model's table name and its columns, read from the
// @Table and @Column annotations. Every column holds text (the app's models keep String fields).
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class TableInfo {
    final String tableName;
    final List<Field> fields = new ArrayList<>();
    final List<String> columns = new ArrayList<>();

    TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        tableName = table.name();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) continue;
                if (field.getType() != String.class) {
                    throw new IllegalArgumentException(type.getName() + "." + field.getName() + " must be a String");
                }
                field.setAccessible(true);
                fields.add(field);
                columns.add(column.name());
            }
        }
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }
}
