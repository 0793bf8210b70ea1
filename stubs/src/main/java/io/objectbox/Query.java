// Stand-in for ObjectBox's Query: runs its conditions against the box's current rows (key order).
package io.objectbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query<T> {
    private final Box<T> box;
    private final Map<Integer, Object> conditions;

    Query(Box<T> box, Map<Integer, Object> conditions) {
        this.box = box;
        this.conditions = conditions;
    }

    /** The first match, or null. */
    public T findFirst() {
        List<Long> keys = box.find(conditions);
        return keys.isEmpty() ? null : box.read(keys.get(0));
    }

    /** Every match, as fresh objects. */
    public List<T> find() {
        List<T> result = new ArrayList<>();
        for (Long key : box.find(conditions)) {
            T entity = box.read(key);
            if (entity != null) {
                result.add(entity);
            }
        }
        return result;
    }

    public long count() {
        return box.find(conditions).size();
    }

    /** Deletes every match and returns how many. */
    public long remove() {
        List<Long> keys = box.find(conditions);
        box.remove(keys);
        return keys.size();
    }
}
