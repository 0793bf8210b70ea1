// Stand-in for ObjectBox's Cursor: the generated cursor hands each property value to collect*, which writes the row.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Cursor<T> {
    private static final AtomicLong HANDLES = new AtomicLong();
    /** Open cursors by handle: the static collect* calls find their row through it. */
    private static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();

    /** The handle the generated code passes back to collect*. */
    protected long cursor;
    private final Box<T> box;
    private Map<Integer, Object> row;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.box = boxStore.boxFor(entityInfo.getEntityClass());
        OPEN.put(cursor, this);
    }

    /** The entity's key. */
    public abstract long getId(T entity);

    /** Puts the entity; returns its key. */
    public abstract long put(T entity);

    static long nextHandle() {
        return HANDLES.incrementAndGet();
    }

    void close() {
        OPEN.remove(cursor);
    }

    /**
     * Flag 1 starts a new row, flag 2 completes it: the row is stored under {@code key}, or under
     * a new key when {@code key} is 0, and that key is returned. Property id 0 marks an unused slot.
     */
    private static Cursor<?> begin(long cursor, int flags) {
        Cursor<?> c = OPEN.get(cursor);
        if ((flags & 1) != 0) {
            c.row = new HashMap<>();
        }
        return c;
    }

    private void put(int propertyId, Object value) {
        if (propertyId != 0) {
            row.put(propertyId, value);
        }
    }

    private long end(long key, int flags) {
        return (flags & 2) != 0 ? box.store(key, row) : 0;
    }

    protected static long collect400000(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        Cursor<?> c = begin(cursor, flags);
        c.put(idStr1, valueStr1);
        c.put(idStr2, valueStr2);
        c.put(idStr3, valueStr3);
        c.put(idStr4, valueStr4);
        return c.end(keyIfComplete, flags);
    }

    protected static long collect313311(long cursor, long keyIfComplete, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBytes1, byte[] valueBytes1,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        Cursor<?> c = begin(cursor, flags);
        c.put(idStr1, valueStr1);
        c.put(idStr2, valueStr2);
        c.put(idStr3, valueStr3);
        c.put(idBytes1, valueBytes1);
        c.put(idLong1, valueLong1);
        c.put(idLong2, valueLong2);
        c.put(idLong3, valueLong3);
        c.put(idInt1, valueInt1);
        c.put(idInt2, valueInt2);
        c.put(idInt3, valueInt3);
        c.put(idFloat1, valueFloat1);
        c.put(idDouble1, valueDouble1);
        return c.end(keyIfComplete, flags);
    }
}
