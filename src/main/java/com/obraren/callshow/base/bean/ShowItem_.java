/*
 * Static metadata that ObjectBox uses to map ShowItem. It names the table and the entity, lists
 * the six properties, marks entityId as the id property, and hands out the cursor factory and the
 * id getter. ShowItemCursor reads each Property's id when it writes a row. The IdGetter reads back
 * the id that put stores on the object.
 */
package com.obraren.callshow.base.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Describes ShowItem to ObjectBox. Entity id 3 and every property id must agree with
 * ObjectBoxModel and the cursor.
 */
public final class ShowItem_ implements EntityInfo<ShowItem> {

    public static final String __DB_NAME = "ShowItem";
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "ShowItem";
    public static final Class<ShowItem> __ENTITY_CLASS = ShowItem.class;

    /**
     * The arguments are the position in __ALL_PROPERTIES, the property id, the Java type and the
     * name; only entityId adds true to mark it as the id, followed by its database name.
     */
    public static final Property entityId = new Property(0, 1, long.class, "entityId", true, "entityId");
    public static final Property id = new Property(1, 2, String.class, "id");
    public static final Property page = new Property(2, 3, int.class, "page");
    public static final Property position = new Property(3, 4, int.class, "position");
    public static final Property time = new Property(4, 5, long.class, "time");
    public static final Property hasNext = new Property(5, 6, boolean.class, "hasNext");

    /**
     * The order follows the ordinals 0 to 5 given above.
     */
    public static final Property[] __ALL_PROPERTIES = new Property[]{
            entityId,
            id,
            page,
            position,
            time,
            hasNext
    };
    public static final Property __ID_PROPERTY = entityId;
    public static final ShowItem_ __INSTANCE = new ShowItem_();

    /**
     * Creates a ShowItemCursor whenever ObjectBox asks for one inside a transaction.
     */
    public static final CursorFactory<ShowItem> __CURSOR_FACTORY = new ShowItemCursor.CursorFactory();
    @Internal
    static final IdGetter __ID_GETTER = new IdGetter();

    @Override
    public Class<ShowItem> getEntityClass() {
        return ShowItem.class;
    }

    @Override
    public int getEntityId() {
        // Hard-coded to the same 3 as __ENTITY_ID, so changing one requires changing the other.
        return 3;
    }

    @Override
    public String getEntityName() {
        return "ShowItem";
    }

    @Override
    public String getDbName() {
        return "ShowItem";
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public CursorFactory<ShowItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public io.objectbox.internal.IdGetter<ShowItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    static final class IdGetter implements io.objectbox.internal.IdGetter<ShowItem> {
        @Override
        public long getId(ShowItem object) {
            return object.getEntityId();
        }
    }
}
