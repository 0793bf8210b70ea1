/*
 * Static helpers around the call-show feature's state. checkAppStatus reads the current theme from
 * ThemeManager and checks its media file. getContacts joins the phone list with ThemeManager's
 * per-number themes. The media helpers register audio as the system ringtone or a contact's
 * ringtone, and list device videos. Cursor queries use try-with-resources, which accepts a null
 * cursor, so a provider returning null yields an empty list or null.
 */
package com.obraren.callshow.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.function.Consumer;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.bean.PhoneNumberInfo;
import com.obraren.callshow.bean.VideoInfo;
import com.test.rommatch.util.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用状态：来电秀文件与权限、联系人、本地视频和铃声
 */
public final class AppStatusUtil {

    private AppStatusUtil() {
    }

    /**
     * 主题库可读，且当前主题（若有）的素材文件存在
     */
    public static boolean checkAppStatus(Context context) {
        // With no current theme nothing can be missing, so the check passes. Otherwise the theme
        // type chooses the video or image path, and only that file's existence is tested.
        ThemeData theme = ThemeManager.getCurrentTheme();
        if (theme == null) {
            return true;
        }
        String path = theme.isVideo() ? ThemeManager.getCurrentVideoPath() : ThemeManager.getCurrentImagePath();
        return new File(path).exists();
    }

    /**
     * 来电秀权限已齐时直接回调 true，否则申请并回调申请结果（主线程）
     */
    public static void checkPermission(FragmentActivity activity, Consumer<Boolean> cb) {
        // When everything is already granted, the callback runs at once on the caller's thread,
        // before this method returns; otherwise it runs later with the request result.
        if (PermissionUtil.hasAllPermissions()) {
            cb.accept(true);
            return;
        }
        PermissionUtil.requestPermissions(activity, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                cb.accept(true);
            }

            @Override
            public void onDenied() {
                cb.accept(false);
            }
        });
    }

    /**
     * 通讯录中该号码的联系人名，查不到时为 null
     */
    public static String getContactName(String number, Context context) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The number is URI-encoded, so characters such as + or # stay inside one path segment of
        // the PhoneLookup filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // Only the first matching row is read; when several contacts share the number, the
            // name comes from whichever row the provider returns first.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * 号码归属地查询的替身（stand-in）：这里没有归属地数据，也没有做这件事的库，
     * 总是回调“无归属地”，即空的 PhoneNumberInfo（主线程）
     */
    public static void queryPhoneArea(Context context, String number, Consumer<PhoneNumberInfo> cb) {
        HandlerUtil.postToMain(() -> cb.accept(new PhoneNumberInfo()));
    }

    /**
     * 通讯录中的全部号码，按索引字母排序（# 在最后）；已设来电秀的号码带上主题名
     */
    public static List<ContactInfo> getContacts(Context context) {
        List<ContactInfo> contacts = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // 去掉空格和横线，与来电号码的写法一致
                String phone = String.valueOf(cursor.getString(2)).replaceAll("[\\s-]", "");
                ContactInfo info = new ContactInfo(cursor.getString(0), cursor.getString(1), phone);
                // The cleaned number, for example "138 0013-8000" becoming "13800138000", is the
                // key for the per-number theme lookup. A hit marks the contact with state 1 and
                // the theme title.
                ThemeData theme = ThemeManager.getThemeByPhoneNumber(phone);
                if (theme != null) {
                    info.setState(1);
                    info.setTheme(theme.getTitle());
                }
                contacts.add(info);
            }
        }
        // Collections.sort is stable, so contacts under the same index letter keep the provider's
        // order.
        Collections.sort(contacts, (a, b) -> sortKey(a).compareTo(sortKey(b)));
        return contacts;
    }

    /**
     * "{" 排在 "Z" 之后，使 # 组落在最后
     */
    private static String sortKey(ContactInfo info) {
        // With plain string comparison "#" (0x23) would sort before "A"; "{" (0x7B) sorts after
        // "Z" (0x5A) and every other ASCII letter, moving that group to the end.
        return "#".equals(info.getIndexLetter()) ? "{" : info.getIndexLetter();
    }

    /**
     * 在后台查询手机里的视频，主线程回调
     */
    public static void queryLocalVideos(Context context, Consumer<List<VideoInfo>> cb) {
        // The MediaStore query runs on the shared AsyncTask pool, off the calling thread. The
        // list, newest first by DATE_ADDED, is posted back to the main thread even when it is
        // empty.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            List<VideoInfo> videos = new ArrayList<>();
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
            try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    // Column 0 is the file path and column 1 is the MediaStore duration in
                    // milliseconds.
                    videos.add(new VideoInfo(cursor.getString(0), cursor.getLong(1)));
                }
            }
            HandlerUtil.postToMain(() -> cb.accept(videos));
        });
    }

    /**
     * 把音频登记到媒体库并设为系统来电铃声（需要修改系统设置权限）。
     * Android 10 起媒体库不接受外部路径，先建条目再把文件内容写进去
     */
    public static void setRingtone(Context context, String audioPath) {
        // Without the write-settings permission (toPermissionSetting id 31 opens that screen), the
        // method returns without inserting anything or reporting it.
        if (!Settings.System.canWrite(context)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        File file = new File(audioPath);
        ContentValues values = new ContentValues();
        // The entry is titled with the file name, for example "ring.m4a", and is always typed
        // audio/mp4, whatever the file's extension.
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        Uri uri;
        // Before Android 10 the row points at the existing file through DATA. From 10 on, a new
        // MediaStore item is created and the bytes are copied into it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, audioPath);
            uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(audioPath), values);
        } else {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                FileUtil.copy(in, out);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy returns before the default ringtone is changed.
                return;
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
    }

    /**
     * 把音频设为该联系人的专属铃声
     *
     * @return 联系人已更新
     */
    public static boolean setContactRingtone(String contactId, String audioPath, Context context) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Uri.fromFile(new File(audioPath)).toString());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        // update returns the number of rows changed, so an unknown contact id gives 0 and
        // therefore false.
        return context.getContentResolver().update(contact, values, null, null) > 0;
    }
}
