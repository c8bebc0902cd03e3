// Stand-in for ActiveAndroid (no registry here serves it): starts an UPDATE of a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    /** The clause is written as in SQL ("product_qty=?"); each ? takes the next argument as a bound value. */
    public Set set(String set, Object... args) {
        return new Set(mType, set, args);
    }
}
