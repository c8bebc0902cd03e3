// Stand-in for ActiveAndroid (no registry here serves it): runs the SQL that the query package builds. Table and
// column names come from the models' annotations; every value is bound as a parameter.
package com.activeandroid;

import java.util.Collections;
import java.util.List;

public final class Queries {
    private Queries() {
    }

    public static <T extends Model> List<T> select(Class<T> type, String where, List<Object> args, String orderBy, String limit) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(info.tableName));
        if (!where.isEmpty()) sql.append(" WHERE ").append(where);
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit != null) sql.append(" LIMIT ").append(limit);
        return Model.load(type, ActiveAndroid.getDatabase().rawQuery(sql.toString(), toStrings(args)));
    }

    public static void delete(Class<? extends Model> type, String where, List<Object> args) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        ActiveAndroid.getDatabase().delete(TableInfo.quote(info.tableName), where.isEmpty() ? null : where, toStrings(args));
    }

    public static void update(Class<? extends Model> type, String set, String where, List<Object> args) {
        TableInfo info = ActiveAndroid.getTableInfo(type);
        String sql = "UPDATE " + TableInfo.quote(info.tableName) + " SET " + set + (where.isEmpty() ? "" : " WHERE " + where);
        ActiveAndroid.getDatabase().execSQL(sql, args.toArray());
    }

    /** Adds a condition to a WHERE, joined with AND; each ? takes the next argument as a bound value. */
    public static void and(StringBuilder where, List<Object> args, String clause, Object[] values) {
        if (where.length() > 0) where.append(" AND ");
        where.append('(').append(clause).append(')');
        Collections.addAll(args, values);
    }

    private static String[] toStrings(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = args.get(i) == null ? null : args.get(i).toString();
        }
        return strings;
    }
}
