// Stand-in for ActiveAndroid (no registry here serves it): starts a query that reads whole rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, false);
    }
}
