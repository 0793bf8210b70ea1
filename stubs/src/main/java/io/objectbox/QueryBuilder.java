// Stand-in for ObjectBox's QueryBuilder: equal-conditions on stored properties, joined with AND.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

public class QueryBuilder<T> {
    private final Box<T> box;
    private final Map<Integer, Object> conditions = new HashMap<>();

    QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property property, boolean value) {
        // Here a repeat on one property replaces it; ObjectBox ANDs both.
        conditions.put(property.id, value);
        return this;
    }

    public QueryBuilder<T> equal(Property property, String value) {
        conditions.put(property.id, value);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, new HashMap<>(conditions));
    }
}
