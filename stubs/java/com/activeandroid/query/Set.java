// Stand-in for ActiveAndroid (no registry here serves it): the SET and WHERE parts of an UPDATE.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Queries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds an UPDATE's SET clause and its AND-joined WHERE conditions; the SET arguments bind before
 * the WHERE ones.
 */
public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();

    Set(Class<? extends Model> type, String set, Object[] args) {
        mType = type;
        mSet = set;
        Collections.addAll(mArguments, args);
    }

    public Set where(String where, Object... args) {
        Queries.and(mWhere, mArguments, where, args);
        return this;
    }

    public void execute() {
        Queries.update(mType, mSet, mWhere.toString(), mArguments);
    }
}
