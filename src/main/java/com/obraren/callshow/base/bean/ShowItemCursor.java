package com.obraren.callshow.base.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;

/**
 * Writes ShowItem objects into the ObjectBox store, using the property ids declared in ShowItem_.
 */
public final class ShowItemCursor extends Cursor<ShowItem> {
    private static final ShowItem_.IdGetter ID_GETTER = ShowItem_.__ID_GETTER;

    private final static int ID_ID = ShowItem_.id.id;
    private final static int ID_PAGE = ShowItem_.page.id;
    private final static int ID_POSITION = ShowItem_.position.id;
    private final static int ID_TIME = ShowItem_.time.id;
    private final static int ID_HAS_NEXT = ShowItem_.hasNext.id;

    public ShowItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ShowItem_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ShowItem entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and sets the resulting ID on the object. All
     * properties fit one call, so it is both the first (1) and the complete (2) one.
     */
    @Override
    public final long put(ShowItem entity) {
        String id = entity.getId();
        int idId = id != null ? ID_ID : 0;

        long insertId = collect313311(cursor, entity.getEntityId(), 1 | 2, idId, id, 0, null, 0, null, 0, null,
                ID_TIME, entity.getTime(), ID_PAGE, entity.getPage(), ID_POSITION, entity.getPosition(),
                ID_HAS_NEXT, entity.isHasNext() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setEntityId(insertId);
        return insertId;
    }

    @Internal
    static final class CursorFactory implements io.objectbox.internal.CursorFactory<ShowItem> {
        @Override
        public Cursor<ShowItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ShowItemCursor(tx, cursor, boxStore);
        }
    }
}
