/*
 * Describes the ThemeData entity to ObjectBox: its entity id and names, one Property per stored
 * field, the key property, and hooks for building cursors and reading keys. In each Property the
 * first number is its position in __ALL_PROPERTIES and the second is its id in ObjectBoxModel; for
 * example, shareUrl is position 3 with id 23. ObjectBoxModel registers __INSTANCE, and
 * ThemeDataCursor takes its property ids and key getter from here.
 */
package com.obraren.callshow.base.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class ThemeData_ implements EntityInfo<ThemeData> {

    public static final String __DB_NAME = "ThemeData";
    /**
     * This 2 must equal the entity id in ObjectBoxModel and the literal returned by getEntityId.
     */
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "ThemeData";
    public static final Class<ThemeData> __ENTITY_CLASS = ThemeData.class;

    /**
     * The extra true and the repeated name mark entityId as the key property, which __ID_PROPERTY
     * also names.
     */
    public static final Property entityId = new Property(0, 1, long.class, "entityId", true, "entityId");
    public static final Property id = new Property(1, 2, String.class, "id");
    public static final Property imageUrl = new Property(2, 3, String.class, "imageUrl");
    public static final Property shareUrl = new Property(3, 23, String.class, "shareUrl");
    public static final Property title = new Property(4, 4, String.class, "title");
    public static final Property showTitle = new Property(5, 18, String.class, "showTitle");
    public static final Property ringUrl = new Property(6, 20, String.class, "ringUrl");
    public static final Property videoUrl = new Property(7, 5, String.class, "videoUrl");
    public static final Property likeCount = new Property(8, 6, int.class, "likeCount");
    public static final Property type = new Property(9, 7, int.class, "type");
    public static final Property author = new Property(10, 11, String.class, "author");
    public static final Property templateType = new Property(11, 16, int.class, "templateType");
    public static final Property path = new Property(12, 8, String.class, "path");
    public static final Property isLike = new Property(13, 9, boolean.class, "isLike");
    public static final Property isCurrentTheme = new Property(14, 10, boolean.class, "isCurrentTheme");
    public static final Property isTheme = new Property(15, 22, boolean.class, "isTheme");
    public static final Property isLocal = new Property(16, 24, boolean.class, "isLocal");
    public static final Property videoDownloadID = new Property(17, 15, long.class, "videoDownloadID");
    public static final Property isVideoDownloadSuccess = new Property(18, 13, boolean.class, "isVideoDownloadSuccess");
    public static final Property isImageDownloadSuccess = new Property(19, 14, boolean.class, "isImageDownloadSuccess");
    public static final Property phoneNumber = new Property(20, 19, String.class, "phoneNumber");
    public static final Property ringtone = new Property(21, 21, String.class, "ringtone");
    public static final Property isRecordAudio = new Property(22, 25, boolean.class, "isRecordAudio");
    public static final Property isSave = new Property(23, 27, boolean.class, "isSave");

    /**
     * Declared after every Property because static fields initialize in source order, and an
     * earlier array would hold nulls. Its order must follow the first Property argument.
     */
    public static final Property[] __ALL_PROPERTIES = new Property[]{
            entityId,
            id,
            imageUrl,
            shareUrl,
            title,
            showTitle,
            ringUrl,
            videoUrl,
            likeCount,
            type,
            author,
            templateType,
            path,
            isLike,
            isCurrentTheme,
            isTheme,
            isLocal,
            videoDownloadID,
            isVideoDownloadSuccess,
            isImageDownloadSuccess,
            phoneNumber,
            ringtone,
            isRecordAudio,
            isSave
    };
    public static final Property __ID_PROPERTY = entityId;
    public static final ThemeData_ __INSTANCE = new ThemeData_();

    /**
     * Created once and shared, so every call to getCursorFactory returns this same factory.
     */
    public static final CursorFactory<ThemeData> __CURSOR_FACTORY = new ThemeDataCursor.CursorFactory();
    @Internal
    static final IdGetter __ID_GETTER = new IdGetter();

    @Override
    public Class<ThemeData> getEntityClass() {
        return ThemeData.class;
    }

    /**
     * Repeats __ENTITY_ID as a literal, so both must change together.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    /**
     * The entity and database names are the same string, matching the name in ObjectBoxModel.
     */
    @Override
    public String getEntityName() {
        return "ThemeData";
    }

    @Override
    public String getDbName() {
        return "ThemeData";
    }

    /**
     * Same object as entityId, so key lookups and the first Property agree.
     */
    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    /**
     * Gives the store the factory that creates ThemeDataCursor, whose put writes objects.
     */
    @Override
    public CursorFactory<ThemeData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public io.objectbox.internal.IdGetter<ThemeData> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    static final class IdGetter implements io.objectbox.internal.IdGetter<ThemeData> {
        @Override
        public long getId(ThemeData object) {
            return object.getEntityId();
        }
    }
}
