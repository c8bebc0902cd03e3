// Stand-in for ActiveAndroid (no registry here serves it): starts a query that deletes the rows it matches.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, true);
    }
}
