// Stand-in for ActiveAndroid (no registry here serves it): the FROM, WHERE and ORDER BY parts of a Select or
// Delete. Values are always bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Queries;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();
    private String mOrderBy;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** Each call adds a condition, joined with AND; each ? takes the next argument as a bound value. */
    public From<T> where(String clause, Object... args) {
        Queries.and(mWhere, mArguments, clause, args);
        return this;
    }

    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** A Select returns the matching rows; a Delete deletes them all and returns null. */
    public List<T> execute() {
        if (mDelete) {
            Queries.delete(mType, mWhere.toString(), mArguments);
            return null;
        }
        return Queries.select(mType, mWhere.toString(), mArguments, mOrderBy, null);
    }

    /** A Select returns the first matching row or null; a Delete deletes the first matching row and returns null. */
    public T executeSingle() {
        List<T> rows = Queries.select(mType, mWhere.toString(), mArguments, mOrderBy, "1");
        T row = rows.isEmpty() ? null : rows.get(0);
        if (mDelete) {
            if (row != null) row.delete();
            return null;
        }
        return row;
    }
}
