// Stand-in for ObjectBox's Box: one entity's rows kept in memory by key, with put / query / remove.
package io.objectbox;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;
    /** Stored rows in key order, each mapping a property id to its value. */
    private final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    private long lastKey;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** Writes the entity through its generated cursor and returns its key. */
    public long put(T entity) {
        synchronized (store) {
            Cursor<T> cursor = info.getCursorFactory().createCursor(new Transaction(), Cursor.nextHandle(), store);
            try {
                return cursor.put(entity);
            } finally {
                cursor.close();
            }
        }
    }

    /** Deletes the row under the entity's key. */
    public void remove(T entity) {
        synchronized (store) {
            rows.remove(info.getIdGetter().getId(entity));
        }
    }

    /** Every entity whose property equals the value. */
    public List<T> find(Property property, String value) {
        return query().equal(property, value).build().find();
    }

    long store(long key, Map<Integer, Object> row) {
        if (key == 0) {
            key = lastKey + 1;
        }
        lastKey = Math.max(lastKey, key);
        rows.put(key, row);
        return key;
    }

    /** Keys of the rows holding every expected value, in key order. */
    List<Long> find(Map<Integer, Object> conditions) {
        synchronized (store) {
            List<Long> keys = new ArrayList<>();
            for (Map.Entry<Long, Map<Integer, Object>> entry : rows.entrySet()) {
                if (matches(entry.getValue(), conditions)) {
                    keys.add(entry.getKey());
                }
            }
            return keys;
        }
    }

    private static boolean matches(Map<Integer, Object> row, Map<Integer, Object> conditions) {
        for (Map.Entry<Integer, Object> condition : conditions.entrySet()) {
            Object stored = row.get(condition.getKey());
            Object expected = condition.getValue();
            if (expected instanceof Boolean) {
                // booleans are stored as 1 / 0
                if (!(stored instanceof Number) || (((Number) stored).longValue() != 0) != (Boolean) expected) {
                    return false;
                }
            } else if (stored == null || !stored.equals(expected)) {
                return false;
            }
        }
        return true;
    }

    void remove(List<Long> keys) {
        synchronized (store) {
            for (Long key : keys) {
                rows.remove(key);
            }
        }
    }

    /**
     * Builds a fresh entity from the stored row: the no-arg constructor, then each property's
     * field (found by the property name) set to the stored value in the property's type.
     */
    T read(long key) {
        Map<Integer, Object> row;
        synchronized (store) {
            row = rows.get(key);
        }
        if (row == null) {
            return null;
        }
        try {
            Constructor<T> constructor = info.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            Property idProperty = info.getIdProperty();
            for (Property property : info.getAllProperties()) {
                Object value = property == idProperty ? Long.valueOf(key) : row.get(property.id);
                if (value != null) {
                    Field field = field(entity.getClass(), property.name);
                    field.set(entity, convert(value, property.type));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + info.getEntityName() + " " + key, e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == boolean.class || type == Boolean.class) {
            return number.longValue() != 0;
        } else if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        return value;
    }
}
