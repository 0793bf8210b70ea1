/*
 * Static wrapper around one private SharedPreferences file, opened through the application context
 * from the utility library. Generic get and put methods handle booleans, ints, strings and whole
 * serializable objects. Named accessors bind fixed keys to their defaults. Every write goes
 * through apply, so later reads see it at once while the disk write happens in the background.
 */
package com.obraren.callshow.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.blankj.utilcode.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * App 的 SharedPreferences（一个文件，应用 Context）
 */
public final class AppPreferences {

    /**
     * Renaming the file or any key below makes values saved earlier unreachable, because lookups
     * go by these exact strings.
     */
    private static final String NAME = "callshow_preferences";

    private static final String KEY_ORIGINAL_CHANNEL = "originalChannel";
    private static final String KEY_CHANNEL_ID = "testChannelId";
    private static final String KEY_VERSION_CODE = "testVersionCode";
    private static final String KEY_DEVICE_ID = "testDeviceId";
    private static final String KEY_NEW_USER_GUIDE = "needNewUserGuide";
    private static final String KEY_BANNER9 = "banner9Enabled";
    private static final String KEY_CALL_SHOW_ENABLED = "callShowEnabled";
    private static final String KEY_PERMISSION_TIPS_COUNT = "permissionTipsCount";
    private static final String KEY_SET_THEME_GUIDE = "showSetThemeGuide";
    private static final String KEY_DIALOG_GUIDE = "showDialogGuide";
    private static final String KEY_GUIDE_MASK = "showGuideMask";
    private static final String KEY_IN_THEME_DETAIL = "inThemeDetail";
    private static final String KEY_GUIDE_ALLOWED = "guideAllowed";
    private static final String KEY_LIKE_HINT_COUNT = "likeHintCount";
    private static final String KEY_FAQ_BUBBLE = "showFaqBubble";

    private AppPreferences() {
    }

    private static SharedPreferences sp() {
        // Called on every access instead of being cached; the platform returns the same instance
        // for the same name within a process.
        return Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    private static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key returns null, and the named string getters pass that null through.
        return sp().getString(key, null);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    /**
     * Java 序列化后 Base64 存储；null 表示删除
     */
    public static void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing fails when the object, or anything it refers to, is not Serializable; the method
        // then returns before putString, so whatever was stored under the key before stays.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            return;
        }
        // NO_WRAP keeps the text on one line, and getObject decodes with the same flag.
        putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * 没有或读取失败时返回 null
     */
    public static Object getObject(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        // Text that is not valid Base64 makes decode throw IllegalArgumentException, which is
        // caught below together with stream and class errors.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    public static String getOriginalChannel() {
        // Null until setOriginalChannel has stored a value.
        return getString(KEY_ORIGINAL_CHANNEL);
    }

    public static void setOriginalChannel(String channel) {
        putString(KEY_ORIGINAL_CHANNEL, channel);
    }

    /**
     * 测试页设置的渠道号
     */
    public static String getChannelId() {
        return getString(KEY_CHANNEL_ID);
    }

    public static void setChannelId(String channelId) {
        putString(KEY_CHANNEL_ID, channelId);
    }

    /**
     * 测试页设置的版本号，0 = 未设置
     */
    public static int getVersionCode() {
        return getInt(KEY_VERSION_CODE, 0);
    }

    public static void setVersionCode(int versionCode) {
        putInt(KEY_VERSION_CODE, versionCode);
    }

    /**
     * 测试页设置的设备号
     */
    public static String getDeviceId() {
        return getString(KEY_DEVICE_ID);
    }

    public static void setDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    public static boolean needNewUserGuide() {
        // Defaults to true, so the guide is due on a fresh install until
        // setNeedNewUserGuide(false) is called.
        return getBoolean(KEY_NEW_USER_GUIDE, true);
    }

    public static void setNeedNewUserGuide(boolean need) {
        putBoolean(KEY_NEW_USER_GUIDE, need);
    }

    public static void setBanner9Enabled(boolean enabled) {
        putBoolean(KEY_BANNER9, enabled);
    }

    public static boolean isCallShowEnabled() {
        return getBoolean(KEY_CALL_SHOW_ENABLED, true);
    }

    public static void setCallShowEnabled(boolean enabled) {
        putBoolean(KEY_CALL_SHOW_ENABLED, enabled);
    }

    /**
     * 权限提示弹窗已弹出的次数
     */
    public static int getPermissionTipsCount() {
        // Starts at 0 on a fresh install; callers read the count and write the new one back
        // through setPermissionTipsCount.
        return getInt(KEY_PERMISSION_TIPS_COUNT, 0);
    }

    public static void setPermissionTipsCount(int count) {
        putInt(KEY_PERMISSION_TIPS_COUNT, count);
    }

    /**
     * 设置来电秀弹窗上的引导
     */
    public static boolean isShowSetThemeGuide() {
        // Like the other guide flags here, this reads true until something stores false.
        return getBoolean(KEY_SET_THEME_GUIDE, true);
    }

    public static void setShowSetThemeGuide(boolean show) {
        putBoolean(KEY_SET_THEME_GUIDE, show);
    }

    /**
     * 弹窗上的第二次引导
     */
    public static boolean isShowDialogGuide() {
        return getBoolean(KEY_DIALOG_GUIDE, true);
    }

    public static void setShowDialogGuide(boolean show) {
        putBoolean(KEY_DIALOG_GUIDE, show);
    }

    /**
     * 详情页的引导蒙层
     */
    public static boolean isShowGuideMask() {
        return getBoolean(KEY_GUIDE_MASK, true);
    }

    public static void setShowGuideMask(boolean show) {
        putBoolean(KEY_GUIDE_MASK, show);
    }

    public static void setInThemeDetail(boolean inThemeDetail) {
        putBoolean(KEY_IN_THEME_DETAIL, inThemeDetail);
    }

    public static boolean isGuideAllowed() {
        return getBoolean(KEY_GUIDE_ALLOWED, true);
    }

    public static int getLikeHintCount() {
        return getInt(KEY_LIKE_HINT_COUNT, 0);
    }

    public static void increaseLikeHintCount() {
        // Reads the stored count and writes it back plus one: a stored 2 becomes 3, and a missing
        // value becomes 1.
        putInt(KEY_LIKE_HINT_COUNT, getLikeHintCount() + 1);
    }

    public static boolean isShowFaqBubble() {
        return getBoolean(KEY_FAQ_BUBBLE, true);
    }

    public static void setShowFaqBubble(boolean show) {
        putBoolean(KEY_FAQ_BUBBLE, show);
    }
}
