/*
 * Writes ThemeData objects into the ObjectBox store. put reads each persisted field through the
 * getters and hands them to the native cursor in four collect calls, grouped by value kind.
 * Property ids are copied once from ThemeData_, so they match the model's. Instances come from the
 * nested CursorFactory, which ThemeData_ exposes to the store.
 */
package com.obraren.callshow.base.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;

public final class ThemeDataCursor extends Cursor<ThemeData> {
    /**
     * Shared with ThemeData_, so getId and the store read the key the same way, from getEntityId.
     */
    private static final ThemeData_.IdGetter ID_GETTER = ThemeData_.__ID_GETTER;

    /**
     * Each id is the model property id taken from ThemeData_; for example, ID_SHARE_URL is 23.
     * entityId has no entry because it goes in as the key.
     */
    private final static int ID_ID = ThemeData_.id.id;
    private final static int ID_IMAGE_URL = ThemeData_.imageUrl.id;
    private final static int ID_SHARE_URL = ThemeData_.shareUrl.id;
    private final static int ID_TITLE = ThemeData_.title.id;
    private final static int ID_SHOW_TITLE = ThemeData_.showTitle.id;
    private final static int ID_RING_URL = ThemeData_.ringUrl.id;
    private final static int ID_VIDEO_URL = ThemeData_.videoUrl.id;
    private final static int ID_LIKE_COUNT = ThemeData_.likeCount.id;
    private final static int ID_TYPE = ThemeData_.type.id;
    private final static int ID_AUTHOR = ThemeData_.author.id;
    private final static int ID_TEMPLATE_TYPE = ThemeData_.templateType.id;
    private final static int ID_PATH = ThemeData_.path.id;
    private final static int ID_IS_LIKE = ThemeData_.isLike.id;
    private final static int ID_IS_CURRENT_THEME = ThemeData_.isCurrentTheme.id;
    private final static int ID_IS_THEME = ThemeData_.isTheme.id;
    private final static int ID_IS_LOCAL = ThemeData_.isLocal.id;
    private final static int ID_VIDEO_DOWNLOAD_ID = ThemeData_.videoDownloadID.id;
    private final static int ID_IS_VIDEO_DOWNLOAD_SUCCESS = ThemeData_.isVideoDownloadSuccess.id;
    private final static int ID_IS_IMAGE_DOWNLOAD_SUCCESS = ThemeData_.isImageDownloadSuccess.id;
    private final static int ID_PHONE_NUMBER = ThemeData_.phoneNumber.id;
    private final static int ID_RINGTONE = ThemeData_.ringtone.id;
    private final static int ID_IS_RECORD_AUDIO = ThemeData_.isRecordAudio.id;
    private final static int ID_IS_SAVE = ThemeData_.isSave.id;

    public ThemeDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ThemeData_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ThemeData entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its database table and sets the resulting ID on the object.
     */
    @Override
    public final long put(ThemeData entity) {
        // A null string gets property id 0 instead of its own id, the same 0 used for the unused
        // slots of later calls.
        String id = entity.getId();
        int idId = id != null ? ID_ID : 0;

        String imageUrl = entity.getImageUrl();
        int imageUrlId = imageUrl != null ? ID_IMAGE_URL : 0;

        String shareUrl = entity.getShareUrl();
        int shareUrlId = shareUrl != null ? ID_SHARE_URL : 0;

        String title = entity.getTitle();
        int titleId = title != null ? ID_TITLE : 0;

        // The calls run in a fixed order: only this first one passes 1, the middle ones pass 0,
        // and the last passes 2 with the entity's key. The eleven strings fill the four string
        // slots of the first two calls and three of the third call's four.
        collect400000(cursor, 0, 1, idId, id, imageUrlId, imageUrl, shareUrlId, shareUrl, titleId, title);

        String showTitle = entity.getShowTitle();
        int showTitleId = showTitle != null ? ID_SHOW_TITLE : 0;

        String ringUrl = entity.getRingUrl();
        int ringUrlId = ringUrl != null ? ID_RING_URL : 0;

        String videoUrl = entity.getVideoUrl();
        int videoUrlId = videoUrl != null ? ID_VIDEO_URL : 0;

        String author = entity.getAuthor();
        int authorId = author != null ? ID_AUTHOR : 0;

        collect400000(cursor, 0, 0, showTitleId, showTitle, ringUrlId, ringUrl, videoUrlId, videoUrl, authorId, author);

        String path = entity.getPath();
        int pathId = path != null ? ID_PATH : 0;

        String phoneNumber = entity.getPhoneNumber();
        int phoneNumberId = phoneNumber != null ? ID_PHONE_NUMBER : 0;

        String ringtone = entity.getRingtone();
        int ringtoneId = ringtone != null ? ID_RINGTONE : 0;

        // The long and the ints share this call. Booleans are sent as 1 or 0, and the remaining
        // slots carry id 0.
        collect313311(cursor, 0, 0, pathId, path, phoneNumberId, phoneNumber, ringtoneId, ringtone,
                0, null, ID_VIDEO_DOWNLOAD_ID, entity.getVideoDownloadId(), ID_LIKE_COUNT, entity.getLikeCount(), ID_TYPE, entity.getType(), ID_TEMPLATE_TYPE, entity.getTemplateType(), ID_IS_LIKE, entity.isLike() ? 1 : 0, ID_IS_CURRENT_THEME, entity.isCurrentTheme() ? 1 : 0, 0, 0, 0, 0);
        // Only this call passes entity.getEntityId(), and only its return value is kept. With a
        // key of 0 the store hands out a new key; otherwise the row with that key is written.
        long insertId = collect313311(cursor, entity.getEntityId(), 2, 0, null, 0,
                null, 0, null, 0, null, ID_IS_THEME, entity.isTheme() ? 1 : 0, ID_IS_LOCAL, entity.isLocal() ? 1 : 0, ID_IS_VIDEO_DOWNLOAD_SUCCESS, entity.isVideoDownloadSuccess() ? 1 : 0,
                ID_IS_IMAGE_DOWNLOAD_SUCCESS, entity.isImageDownloadSuccess() ? 1 : 0,
                ID_IS_RECORD_AUDIO, entity.isRecordAudio() ? 1 : 0, ID_IS_SAVE, entity.isSave() ? 1 : 0, 0, 0, 0, 0);
        // Writing the key back means a second put of the same object targets the same row.
        entity.setEntityId(insertId);
        return insertId;
    }

    @Internal
    static final class CursorFactory implements io.objectbox.internal.CursorFactory<ThemeData> {
        @Override
        public Cursor<ThemeData> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ThemeDataCursor(tx, cursor, boxStore);
        }
    }
}
