/*
 * Manages call-show themes stored in ObjectBox and the media files behind them. Each apply method
 * downloads a theme's video or image, or copies a local video. A video is split into separate
 * audio and video files, and its audio can be set as the device or a contact ringtone. The method
 * then rewrites the ThemeData rows whose flags (isTheme, isCurrentTheme, isSave, isLocal, isLike,
 * phoneNumber) the query methods read back. init must run first, since every query and save uses
 * the two static boxes it fills. Apply work runs on AsyncTask's thread pool and reports true or
 * false to the caller's Consumer through HandlerUtil.postToMain; an early return for a null
 * context or theme, or for a non-video local theme, reports nothing.
 */
package com.obraren.callshow.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.annimon.stream.function.Consumer;
import com.blankj.utilcode.util.PathUtils;
import com.obraren.callshow.base.CallShowApplication;
import com.obraren.callshow.base.bean.ShowItem;
import com.obraren.callshow.base.bean.ShowItem_;
import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.base.bean.ThemeData_;
import com.obraren.callshow.base.util.AppPreferences;
import com.obraren.callshow.base.util.AppUtils;
import com.obraren.callshow.base.util.DeepCopyUtil;
import com.obraren.callshow.base.util.HandlerUtil;
import com.obraren.callshow.base.util.ToastUtil;
import com.obraren.callshow.bean.AddLikeOrUseCountData;
import com.obraren.callshow.bean.ContactInfo;
import com.obraren.callshow.config.PreferenceKeys;
import com.obraren.callshow.media.MediaDownloader;
import com.obraren.callshow.media.VideoAudioMerger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import io.objectbox.Box;

public class ThemeManager {
    /**
     * Preference key under which getRingtoneAudioPath stores the latest ringtone audio path;
     * getSavedAudioPath reads it back.
     */
    private static final String AUDIO_PATH_KEY = "CurrentSettingThemeAudioPath";
    /**
     * Name suffix that clearAudioCache matches when picking audio files to delete.
     */
    private static final String CURRENT_VIDEO_AUDIO_FILE = "CurrentSettingThemeVideo.audio";

    /**
     * Both boxes stay null until init runs; every method except hasTheme uses them without a null
     * check.
     */
    private static Box<ThemeData> themeBox;
    private static Box<ShowItem> showItemBox;

    /**
     * Must be called once ObjectBoxManager's store is ready, before any other method here that
     * touches the boxes.
     */
    public static void init() {
        themeBox = ObjectBoxManager.getBoxStore().boxFor(ThemeData.class);
        showItemBox = ObjectBoxManager.getBoxStore().boxFor(ShowItem.class);
    }



    public static boolean hasTheme() {
        // Counts rows flagged isTheme, which includes the current theme and every per-contact row
        // written by the contact flows; returns false instead of failing if init has not run.
        return themeBox != null && themeBox.query().equal(ThemeData_.isTheme, true).build().count() > 0L;
    }

    /**
     * True while the app is not the default dialer, so the set-default-dialer prompt may show.
     */
    public static boolean canShowDialerDialog() {
        return !CallPageUtil.isEnabled(CallShowApplication.getAppContext());
    }

    public static ThemeData getCurrentTheme() {
        // clearCurrentTheme runs before each flow sets isCurrentTheme, so findFirst here returns
        // the newly applied theme rather than an older row; null when no theme is current.
        return themeBox.query().equal(ThemeData_.isCurrentTheme, true).build().findFirst();
    }

    public static ThemeData getSavedTheme() {
        // The save flows delete every isSave row before storing a new copy, so this returns that
        // single copy, or null if nothing has been saved.
        return themeBox.query().equal(ThemeData_.isSave, true).build().findFirst();
    }

    /**
     * Matches only a current theme that the local flow also flagged isLocal; a downloaded current
     * theme gives null.
     */
    public static ThemeData getLocalCurrentTheme() {return themeBox.query().equal(ThemeData_.isLocal, true).equal(ThemeData_.isCurrentTheme, true).build().findFirst();}

    public static ThemeData getThemeByPhoneNumber(String phoneNumber) {
        // Null or empty numbers return null without a query; the contact flows delete rows for a
        // number before inserting its new row.
        if (TextUtils.isEmpty(phoneNumber)) return null;
        return themeBox.query().equal(ThemeData_.phoneNumber, phoneNumber).build().findFirst();
    }

    /**
     * Downloads the theme into the saved slot without changing the current theme; the stored
     * result is a separate copy flagged isSave.
     */
    public static void applyVideoTheme(Context context, ThemeData theme, Consumer<Boolean> c) {
        if (context == null || theme == null) return;
        // Nothing reaches the callback when context or theme is null; otherwise all file and
        // database work runs on the shared thread pool.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> dispatchVideoTheme(theme, c, context));
    }

    private static void dispatchVideoTheme(ThemeData theme, Consumer c, Context context) {
        if (theme.isVideo()) {
            // Videos go to the external-cache combined file that onVideoThemeDownloaded later
            // splits; images go straight to the internal-cache saved image path.
            RequestUtil.download(theme.getVideoUrl(), getCurrentVideoWithAudioPath(),
                    (outFile) -> onVideoThemeDownloaded(c, context, theme, outFile));
        } else {
            MediaDownloader.download(theme.getVideoUrl(), getSavedImagePath(),
                    (outFile) -> onImageDownloaded(c, theme, outFile));
        }
    }

    /**
     * outFile serves only as a success signal; the split below always reads the fixed
     * combined-video path that the download was given.
     */
    private static void onVideoThemeDownloaded(Consumer c, Context context, ThemeData theme, File outFile) {
        if (outFile == null) {
            HandlerUtil.postToMain(() -> notifyDownloadFailed(c));
            return;
        }
        // The audio name joins app name, theme title and a _save suffix, so an app named App and a
        // title Rain give .callshowaudio/App-Rain_save.mp3; fileInDir keeps the result inside the
        // audio folder.
        String audioPath = getCurrentAudioPath(
                AppUtils.getAppName(context, context.getPackageName())
                        + "-" + theme.getTitle() + "_save");
        String videoPath = getSavedVideoPath();

        // Old outputs are removed first so a stale file at either path cannot pass for this run's
        // result, which the existence check below relies on.
        FileUtil.delete(audioPath);
        FileUtil.delete(videoPath);

        // On false the callback gets false and no database row changes.
        boolean result = VideoAudioMerger.extract(getCurrentVideoWithAudioPath(), audioPath, videoPath);
        if (!result) {
            HandlerUtil.postToMain(() -> notifyMergeFailed(c));
            return;
        }

        // 视频不在目标路径时，从视频目录中找到对应文件并重命名
        File file = new File(videoPath);
        // Falls back to the first file in the video folder whose absolute path contains the whole
        // target path, such as the target path with extra characters appended, and renames it onto
        // the target; if none matches, the theme is still saved.
        if (!file.exists()) {
            File filePath = new File(getVideoDir());
            if (filePath.exists() && filePath.isDirectory() && filePath.listFiles() != null) {
                for (File f : filePath.listFiles()) {
                    if (f.getAbsolutePath().contains(videoPath)) {
                        f.renameTo(file);
                        break;
                    }
                }
            }
        }

        // Only one saved copy is kept: earlier isSave rows are deleted before the new one is
        // written.
        themeBox.query().equal(ThemeData_.isSave, true).build().remove();
        ThemeData savedTheme = DeepCopyUtil.deepCopy(theme);
        // Entity id 0 makes ObjectBox insert a new row on put instead of overwriting the row the
        // source theme came from.
        savedTheme.setEntityId(0);
        savedTheme.setSave(true);
        savedTheme.setVideoDownloadSuccess(true);
        saveTheme(savedTheme);

        HandlerUtil.postToMain(() -> notifyVideoSaved(c));
    }

    /**
     * Each notify helper passes the result to the callback on the main thread; this helper and the
     * others with a null check do nothing when no callback was passed.
     */
    private static void notifyDownloadFailed(Consumer c) {
        if (c == null) return;
        c.accept(false);
    }

    private static void notifyMergeFailed(Consumer c) {
        if (c == null) return;
        c.accept(false);
    }

    private static void notifyVideoSaved(Consumer c) {
        if (c == null) return;
        c.accept(true);
    }

    /**
     * The image flow skips the split: a non-null file is enough to replace the saved copy, using
     * the same delete-then-insert steps as the video flow.
     */
    private static void onImageDownloaded(Consumer c, ThemeData theme, File inFile) {
        if (inFile == null) {
            HandlerUtil.postToMain(() -> notifyImageFailed(c));
            return;
        }

        themeBox.query().equal(ThemeData_.isSave, true).build().remove();
        ThemeData savedTheme = DeepCopyUtil.deepCopy(theme);
        savedTheme.setEntityId(0);
        savedTheme.setSave(true);
        savedTheme.setVideoDownloadSuccess(true);
        saveTheme(savedTheme);

        HandlerUtil.postToMain(() -> notifyImageSaved(c));
    }

    private static void notifyImageFailed(Consumer c) {
        if (c == null) return;
        c.accept(false);
    }

    private static void notifyImageSaved(Consumer c) {
        if (c == null) return;
        c.accept(true);
    }

    /**
     * Makes the theme the current call show, and with needEffective also sets its audio as the
     * device ringtone.
     */
    public static void applyThemeWithRingtone(Context context, ThemeData theme, boolean needEffective, Consumer<Boolean> c) {
        if (context == null || theme == null) return;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> dispatchThemeWithRingtone(theme, c, context, needEffective));
    }

    private static void dispatchThemeWithRingtone(ThemeData theme, Consumer c, Context context, boolean needEffective) {
        if (theme.isVideo()) {
            RequestUtil.download(theme.getVideoUrl(), getCurrentVideoWithAudioPath(),
                    (outFile) -> onRingtoneThemeDownloaded(c, context, theme, needEffective, outFile));
        } else {
            // Images are written to the current-image path that reapplyCurrentTheme also looks up.
            MediaDownloader.download(theme.getVideoUrl(), getCurrentImagePath(),
                    (outFile) -> onCurrentImageDownloaded(c, theme, outFile));
        }
    }

    private static void onRingtoneThemeDownloaded(Consumer c, Context context, ThemeData theme, boolean needEffective, File outFile) {
        if (outFile == null) {
            HandlerUtil.postToMain(() -> notifyRingtoneDownloadFailed(c));
            return;
        }

        // getRingtoneAudioPath records this path in preferences before the split runs, so
        // getSavedAudioPath returns it even if the split then fails; for an app named App and a
        // title Rain it is .callshowaudio/App-Rain.mp3.
        String audioPath = getRingtoneAudioPath(AppUtils.getAppName(context, context.getPackageName()) + "-" + theme.getTitle());
        String videoPath = getCurrentVideoPath();

        FileUtil.delete(audioPath);
        FileUtil.delete(videoPath);

        boolean result = VideoAudioMerger.extract(getCurrentVideoWithAudioPath(), audioPath, videoPath);
        if (!result) {
            HandlerUtil.postToMain(() -> notifyRingtoneMergeFailed(c));
            return;
        }

        // 视频不在目标路径时，从视频目录中找到对应文件并重命名
        File file = new File(videoPath);
        if (!file.exists()) {
            File filePath = new File(getVideoDir());
            if (filePath.exists() && filePath.isDirectory() && filePath.listFiles() != null) {
                for (File f : filePath.listFiles()) {
                    if (f.getAbsolutePath().contains(videoPath)) {
                        f.renameTo(file);
                        break;
                    }
                }
            }
        }

        // Only with needEffective do the system ringtone, the theme's ringtone field and the
        // stored ring name change; otherwise only the call show changes.
        if (needEffective) {
            AppStatusUtil.setRingtone(context, audioPath);
            theme.setRingtone(audioPath);
            AppPreferences.putString(PreferenceKeys.CURRENT_RING_NAME, theme.getTitle());
        }

        // Old current rows are unset or removed before the passed theme object itself is flagged
        // and put, so its own entity id decides whether an existing row is updated or a new one
        // inserted.
        clearCurrentTheme();
        theme.setCurrentTheme(true);
        theme.setTheme(true);
        theme.setVideoDownloadSuccess(true);
        saveTheme(theme);

        HandlerUtil.postToMain(() -> notifyRingtoneSaved(c));
    }

    private static void notifyRingtoneDownloadFailed(Consumer c) {
        if (c == null) return;
        c.accept(false);
    }

    private static void notifyRingtoneMergeFailed(Consumer c) {
        if (c == null) return;
        c.accept(false);
    }

    private static void notifyRingtoneSaved(Consumer c) {
        if (c == null) return;
        c.accept(true);
    }

    /**
     * Success sets imageDownloadSuccess, which reapplyCurrentTheme checks before looking up the
     * image path.
     */
    private static void onCurrentImageDownloaded(Consumer c, ThemeData theme, File outFile) {
        if (outFile == null) {
            HandlerUtil.postToMain(() -> notifyCurrentImageFailed(c));
            return;
        }

        clearCurrentTheme();
        theme.setCurrentTheme(true);
        theme.setTheme(true);
        theme.setImageDownloadSuccess(true);
        saveTheme(theme);
        HandlerUtil.postToMain(() -> notifyCurrentImageSaved(c));
    }

    private static void notifyCurrentImageFailed(Consumer c) {
        if (c == null) return;
        c.accept(false);
    }

    private static void notifyCurrentImageSaved(Consumer c) {
        if (c == null) return;
        c.accept(true);
    }

    /**
     * Applies a video already on the device, read from theme.getPath(), as the current call show;
     * nothing is downloaded.
     */
    public static void applyLocalThemeWithRingtone(Context context, ThemeData theme, boolean needEffective, Consumer<Boolean> c) {
        if (context == null || theme == null) return;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> processLocalTheme(theme, context, c, needEffective));
    }

    private static void processLocalTheme(ThemeData theme, Context context, Consumer c, boolean needEffective) {
        // A non-video local theme returns here without calling the callback.
        if (!theme.isVideo()) {
            return;
        }
        // 本地主题视频
        FileUtil.copy(theme.getPath(), getLocalVideoWithAudioPath());

        String audioPath = getRingtoneAudioPath(AppUtils.getAppName(context, context.getPackageName()) + "-" + theme.getTitle());
        String videoPath = getCurrentVideoPath();

        FileUtil.delete(audioPath);
        FileUtil.delete(videoPath);

        // The split reads the theme's own path, not the copy made above.
        boolean result = VideoAudioMerger.extract(theme.getPath(), audioPath, videoPath);
        if (!result) {
            HandlerUtil.postToMain(() -> notifyLocalFailed(c));
            return;
        }

        // 视频不在目标路径时，从视频目录中找到对应文件并重命名
        File file = new File(videoPath);
        if (!file.exists()) {
            File filePath = new File(getVideoDir());
            if (filePath.exists() && filePath.isDirectory() && filePath.listFiles() != null) {
                for (File f : filePath.listFiles()) {
                    if (f.getAbsolutePath().contains(videoPath)) {
                        f.renameTo(file);
                        break;
                    }
                }
            }
        }

        if (needEffective) {
            AppStatusUtil.setRingtone(context, audioPath);
            theme.setRingtone(audioPath);
            AppPreferences.putString(PreferenceKeys.CURRENT_RING_NAME, theme.getTitle());
        }

        clearCurrentTheme();
        theme.setCurrentTheme(true);
        theme.setTheme(true);
        // isLocal is what lets getLocalCurrentTheme find this row.
        theme.setLocal(true);
        theme.setVideoDownloadSuccess(true);
        saveTheme(theme);

        HandlerUtil.postToMain(() -> notifyLocalSaved(c));
    }

    private static void notifyLocalFailed(Consumer c) {
        if (c == null) return;
        c.accept(false);
    }

    private static void notifyLocalSaved(Consumer c) {
        if (c == null) return;
        c.accept(true);
    }

    /**
     * Gives each listed contact its own row carrying this theme's media, keyed by phone number,
     * without changing the current theme.
     */
    public static void applyContactTheme(Context context, ThemeData theme, boolean needEffective, List<ContactInfo> contacts, Consumer<Boolean> c) {
        if (context == null || theme == null) return;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> dispatchContactTheme(theme, c, context, contacts, needEffective));
    }

    private static void dispatchContactTheme(ThemeData theme, Consumer c, Context context, List<ContactInfo> contacts, boolean needEffective) {
        if (theme.isVideo()) {
            // Per-contact files are keyed by theme id, so different themes keep separate
            // downloads, while applying the same theme again overwrites its own files.
            RequestUtil.download(theme.getVideoUrl(), getContactVideoWithAudioPath(theme.getId()),
                    (outFile) -> onContactVideoDownloaded(c, context, theme, contacts, needEffective, outFile));
        } else {
            MediaDownloader.download(theme.getVideoUrl(), getContactImagePath(theme.getId()),
                    (outFile) -> onContactImageDownloaded(c, contacts, theme, outFile));
        }
    }

    private static void onContactVideoDownloaded(Consumer c, Context context, ThemeData theme, List<ContactInfo> contacts, boolean needEffective, File outFile) {
        if (outFile == null) {
            HandlerUtil.postToMain(() -> notifyContactFailed(c));
            return;
        }

        // The contact audio name uses app name and title only, without the theme id, so two themes
        // with the same title share one audio file.
        String audioPath = getContactAudioPath(AppUtils.getAppName(context, context.getPackageName()) + "-" + theme.getTitle());
        String videoPath = getContactVideoPath(theme.getId());

        FileUtil.delete(audioPath);
        FileUtil.delete(videoPath);

        boolean result = VideoAudioMerger.extract(getContactVideoWithAudioPath(theme.getId()), audioPath, videoPath);
        if (!result) {
            HandlerUtil.postToMain(() -> notifyContactMergeFailed(c));
            return;
        }

        // 视频不在目标路径时，从视频目录中找到对应文件并重命名
        File file = new File(videoPath);
        if (!file.exists()) {
            File filePath = new File(getVideoDir());
            if (filePath.exists() && filePath.isDirectory() && filePath.listFiles() != null) {
                for (File f : filePath.listFiles()) {
                    if (f.getAbsolutePath().contains(videoPath)) {
                        f.renameTo(file);
                        break;
                    }
                }
            }
        }

        // With an empty contact list the loop writes nothing and the callback still receives true.
        for (ContactInfo info : contacts) {
            ThemeData savedTheme = DeepCopyUtil.deepCopy(theme);
            // Each contact gets a fresh row (entity id 0) that is not flagged current, so
            // getCurrentTheme is unaffected.
            savedTheme.setEntityId(0);
            savedTheme.setCurrentTheme(false);
            savedTheme.setPhoneNumber(info.getPhoneNum());
            savedTheme.setVideoDownloadSuccess(true);

            if (needEffective) {
                // A failed contact ringtone only shows a toast; the loop goes on and the row still
                // records the audio path.
                if (!AppStatusUtil.setContactRingtone(info.getContactId(), audioPath, context)) {
                    HandlerUtil.postToMain(() -> showRingtoneSetFailure());
                }
                savedTheme.setRingtone(audioPath);
            }

            // Every existing row for this number is deleted before the put, so the new row
            // replaces any earlier theme for that contact.
            themeBox.query().equal(ThemeData_.phoneNumber, savedTheme.getPhoneNumber()).build().remove();
            savedTheme.setTheme(true);
            saveTheme(savedTheme);
        }

        HandlerUtil.postToMain(() -> notifyContactSaved(c));
    }

    private static void notifyContactFailed(Consumer c) {
        if (c == null) return;
        c.accept(false);
    }

    private static void notifyContactMergeFailed(Consumer c) {
        c.accept(false);
    }

    private static void showRingtoneSetFailure() {
        ToastUtil.showLong("铃声设置失败，请重新设置");
    }

    private static void notifyContactSaved(Consumer c) {
        c.accept(true);
    }

    /**
     * Image variant of the contact flow: the same per-contact replacement, but with no ringtone
     * step and with imageDownloadSuccess set instead.
     */
    private static void onContactImageDownloaded(Consumer c, List<ContactInfo> contacts, ThemeData theme, File outFile) {
        if (outFile == null) {
            HandlerUtil.postToMain(() -> notifyContactImageFailed(c));
            return;
        }

        for (ContactInfo info : contacts) {
            ThemeData savedTheme = DeepCopyUtil.deepCopy(theme);
            savedTheme.setEntityId(0);
            savedTheme.setCurrentTheme(false);
            savedTheme.setPhoneNumber(info.getPhoneNum());
            savedTheme.setImageDownloadSuccess(true);
            themeBox.query().equal(ThemeData_.phoneNumber, savedTheme.getPhoneNumber()).build().remove();
            savedTheme.setTheme(true);
            saveTheme(savedTheme);
        }
        HandlerUtil.postToMain(() -> notifyContactImageSaved(c));
    }

    private static void notifyContactImageFailed(Consumer c) {
        c.accept(false);
    }

    private static void notifyContactImageSaved(Consumer c) {
        c.accept(true);
    }

    /**
     * Unlike applyLocalThemeWithRingtone, the video check happens before scheduling; in both, a
     * non-video theme returns without a callback.
     */
    public static void applyLocalContactTheme(Context context, ThemeData theme, boolean needEffective, List<ContactInfo> contacts, Consumer<Boolean> c) {
        if (context == null || theme == null) return;
        if (!theme.isVideo()) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> processLocalContactTheme(theme, context, c, contacts, needEffective));
    }

    private static void processLocalContactTheme(ThemeData theme, Context context, Consumer c, List<ContactInfo> contacts, boolean needEffective) {
        FileUtil.copy(theme.getPath(), getLocalContactVideoWithAudioPath(theme.getId()));

        String audioPath = getContactAudioPath(AppUtils.getAppName(context, context.getPackageName()) + "-" + theme.getTitle());
        String videoPath = getContactVideoPath(theme.getId());

        FileUtil.delete(audioPath);
        FileUtil.delete(videoPath);

        // Reads the theme's path directly, as the local current-theme flow does.
        boolean result = VideoAudioMerger.extract(theme.getPath(), audioPath, videoPath);
        if (!result) {
            HandlerUtil.postToMain(() -> notifyLocalContactFailed(c));
            return;
        }

        // 视频不在目标路径时，从视频目录中找到对应文件并重命名
        File file = new File(videoPath);
        if (!file.exists()) {
            File filePath = new File(getVideoDir());
            if (filePath.exists() && filePath.isDirectory() && filePath.listFiles() != null) {
                for (File f : filePath.listFiles()) {
                    if (f.getAbsolutePath().contains(videoPath)) {
                        f.renameTo(file);
                        break;
                    }
                }
            }
        }

        for (ContactInfo info : contacts) {
            ThemeData savedTheme = DeepCopyUtil.deepCopy(theme);
            savedTheme.setEntityId(0);
            savedTheme.setCurrentTheme(false);
            savedTheme.setPhoneNumber(info.getPhoneNum());
            savedTheme.setVideoDownloadSuccess(true);

            if (needEffective) {
                if (!AppStatusUtil.setContactRingtone(info.getContactId(), audioPath, context)) {
                    HandlerUtil.postToMain(() -> showRingtoneSetFailureLocal());
                }
                savedTheme.setRingtone(audioPath);
            }

            themeBox.query().equal(ThemeData_.phoneNumber, savedTheme.getPhoneNumber()).build().remove();
            savedTheme.setTheme(true);
            // These rows are flagged both local and per-contact.
            savedTheme.setLocal(true);
            saveTheme(savedTheme);
        }
        HandlerUtil.postToMain(() -> notifyLocalContactSaved(c));
    }

    private static void notifyLocalContactFailed(Consumer c) {
        c.accept(false);
    }

    private static void showRingtoneSetFailureLocal() {
        ToastUtil.showLong("铃声设置失败，请重新设置");
    }

    private static void notifyLocalContactSaved(Consumer c) {
        c.accept(true);
    }

    /**
     * Unsets the old current theme. A liked row stays as a plain liked row; the others are
     * removed.
     */
    private static void clearCurrentTheme() {
        // Runs before a new theme is flagged current, so the incoming theme becomes the row
        // getCurrentTheme's query finds; rows kept for their like still appear in getLikedThemes.
        for (ThemeData old : themeBox.query().equal(ThemeData_.isCurrentTheme, true).build().find()) {
            if (old.isLike()) {
                old.setCurrentTheme(false);
                // isTheme is cleared too, so the row drops out of hasTheme and getThemeList.
                old.setTheme(false);
                themeBox.put(old);
            } else {
                themeBox.remove(old);
            }
        }
    }

    public static void saveTheme(ThemeData theme) {
        // ObjectBox inserts when the entity id is 0 and otherwise writes to the row with that id.
        themeBox.put(theme);
    }

    /**
     * False when no current theme exists.
     */
    public static boolean isCurrentVideoTheme() {
        ThemeData theme = getCurrentTheme();
        return theme != null && theme.isVideo();
    }

    public static String getCurrentImagePath() {
        // Images live in the internal cache, combined video downloads in the external cache, and
        // split videos and audio under hidden Downloads folders.
        return PathUtils.getInternalAppCachePath()
                + File.separator + "CurrentSettingThemeImage.png";
    }

    public static String getSavedImagePath() {
        return PathUtils.getInternalAppCachePath()
                + File.separator + "SaveCurrentSettingThemeImage.png";
    }

    public static String getContactImagePath(String id) {
        // Keyed by theme id, like the other contact paths.
        return PathUtils.getInternalAppCachePath()
                + File.separator + "ContactThemeImage_" + id + ".png";
    }

    public static String getCurrentVideoWithAudioPath() {
        // A single download target shared by the saved and current video flows, so each run
        // overwrites the previous combined file.
        return PathUtils.getExternalAppCachePath()
                + File.separator + "CurrentSettingThemeVideoWithAudio.mp4";
    }

    public static String getLocalVideoWithAudioPath() {
        return getVideoDir()
                + File.separator + "LocalSettingThemeVideoWithAudio.mp4";
    }

    public static String getContactVideoWithAudioPath(String id) {
        return PathUtils.getExternalAppCachePath()
                + File.separator + "ContactThemeVideoWithAudio_" + id + ".mp4";
    }

    public static String getLocalContactVideoWithAudioPath(String id) {
        return getVideoDir()
                + File.separator + "LocalContactThemeVideoWithAudio_" + id + ".mp4";
    }

    public static String getCurrentVideoPath() {
        return getVideoDir()
                + File.separator + "CurrentSettingThemeVideo.mp4";
    }

    public static String getSavedVideoPath() {
        return getVideoDir()
                + File.separator + "SaveCurrentSettingThemeVideo.mp4";
    }

    public static String getContactVideoPath(String id) {
        return getVideoDir()
                + File.separator + "ContactThemeVideo_" + id + ".mp4";
    }

    public static String getRingtoneAudioPath(String title) {
        // Every call overwrites the stored preference, even when the path is only being looked up.
        String sdcard = fileInDir(getAudioDir(), title, ".mp3");
        AppPreferences.putString(AUDIO_PATH_KEY, sdcard);
        return sdcard;
    }

    public static String getCurrentAudioPath(String title) {
        // Same folder and naming as getRingtoneAudioPath, but the path is not recorded.
        return fileInDir(getAudioDir(), title, ".mp3");
    }

    public static String getContactAudioPath(String title) {
        return fileInDir(getAudioDir(), title, ".mp3");
    }

    public static String getRecordAudioPath(String title) {
        return fileInDir(getRecordAudioDir(), title, ".mp3");
    }

    public static String getRecordVideoPath(String title) {
        return fileInDir(getRecordVideoDir(), title, ".mp4");
    }

    /**
     * Keeps the result inside dir: the joined path is canonicalised and returned only if it stays
     * under dir plus a separator. For example, name ../x resolves outside, so the fallback keeps
     * only x and gives dir/x.mp3, while a/b stays inside and is returned as dir/a/b.mp3.
     */
    private static String fileInDir(String dir, String name, String ext) {
        String path = dir + File.separator + name + ext;
        try {
            // The trailing separator stops a sibling folder whose name merely starts with dir's
            // name from passing the prefix test.
            String base = new File(dir).getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(base)) {
                return path;
            }
        } catch (IOException e) {
            // fall through to the plain file name
        }
        // Used after an escape or an IOException: only the last path component of name is kept,
        // and String.valueOf turns a null name into the text null.
        return dir + File.separator + new File(String.valueOf(name)).getName() + ext;
    }

    private static String getAudioDir() {
        String dir = PathUtils.getExternalDownloadsPath() + File.separator + ".callshowaudio";
        // mkdirs runs on every call, so merely building a path creates the folder; its result is
        // not checked.
        new File(dir).mkdirs();
        return dir;
    }

    private static String getRecordAudioDir() {
        String dir = PathUtils.getExternalDownloadsPath() + File.separator + ".recordaudio";
        new File(dir).mkdirs();
        return dir;
    }

    private static String getVideoDir() {
        String dir = PathUtils.getExternalDownloadsPath() + File.separator + ".callshowvideo";
        new File(dir).mkdirs();
        return dir;
    }

    private static String getRecordVideoDir() {
        String dir = PathUtils.getExternalDownloadsPath() + File.separator + ".recordvideo";
        new File(dir).mkdirs();
        return dir;
    }

    /*
     * 铃声文件目录，不存在时创建
     */
    public static String getRingDir() {
        File file = new File(PathUtils.getExternalDownloadsPath() + File.separator + "ring");
        // An existing directory is returned as it is; otherwise mkdirs is tried and the same
        // absolute path is returned whether it succeeded or not.
        if (file.isDirectory() && file.exists()) {
            return file.getAbsolutePath();
        }
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static void clearAudioCache() {
        File dir = new File(getAudioDir());
        if (!dir.isDirectory()) {
            return;
        }
        // Only files whose names end with CURRENT_VIDEO_AUDIO_FILE are deleted; other audio in the
        // folder stays.
        File[] files = dir.listFiles((file, s) -> isCurrentAudioFile(file, s));
        for (File f : files) {
            f.delete();
        }
    }

    private static boolean isCurrentAudioFile(File dir, String name) {
        return name != null && name.endsWith(CURRENT_VIDEO_AUDIO_FILE);
    }

    public static String getSavedAudioPath() {
        // Returns the path last written by getRingtoneAudioPath.
        return AppPreferences.getString(AUDIO_PATH_KEY);
    }

    public static void saveShowItem(ShowItem item) {
        // Replaces the first stored row with the same id by the given item, removing that row
        // before the put.
        ShowItem row = showItemBox.query().equal(ShowItem_.id, item.getId()).build().findFirst();
        if (row != null) {
            showItemBox.remove(row);
        }
        showItemBox.put(item);
    }

    public static ShowItem getShowItemById(String id) {
        return showItemBox.query().equal(ShowItem_.id, id).build().findFirst();
    }

    public static List<ThemeData> getLikedThemes() {
        return themeBox.query().equal(ThemeData_.isLike, true).build().find();
    }

    /**
     * The first row with this id is deleted entirely unless it is the current theme, which keeps
     * its row with isLike cleared.
     */
    public static void toggleLike(String id) {
        ThemeData theme = themeBox.query().equal(ThemeData_.id, id).build().findFirst();

        if (theme.isCurrentTheme()) {
            theme.setLike(false);
            themeBox.put(theme);
        } else {
            themeBox.remove(theme);
        }
    }

    public static void saveThemeAsync(ThemeData theme) {
        // Runs saveThemeSync on the thread pool; the caller is not told when it finishes.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> saveThemeSync(theme));
    }

    private static void saveThemeSync(ThemeData theme) {
        // Takes over the entity id of the first stored row with the same id, so the theme
        // written below carries that row's entity id. Saved rows are skipped, and a row set as a
        // call show only takes the like flag, so the call show stays.
        List<ThemeData> sameData = themeBox.find(ThemeData_.id, theme.getId());
        for (ThemeData stored : sameData) {
            if (stored.isSave()) continue;
            if (stored.isTheme()) {
                stored.setLike(theme.isLike());
                themeBox.put(stored);
                return;
            }
            theme.setEntityId(stored.getEntityId());
            break;
        }
        // 已点赞则保存，否则从库中移除
        if (theme.isLike()) {
            // The put updates the adopted row when one was found; when the entity id is still 0 it
            // inserts a new row.
            themeBox.put(theme);
        } else {
            themeBox.remove(theme);
        }
    }

    /**
     * Flips the like flag and moves the count by one in the same direction: not liked with count
     * 10 becomes liked with 11, and a second call returns to not liked with 10.
     */
    public static void countLikeOrUse(ThemeData theme) {
        theme.setLike(!theme.isLike());
        int count = !theme.isLike() ? -1 : 1;
        theme.setLikeCount(theme.getLikeCount() + count);

        // Advertisement themes change only in memory, with no save and no server request.
        if (theme.isAdvertisement()) {
            return;
        }

        // The save is queued on the thread pool before the request is made, and the request's
        // result is discarded by ignoreResult.
        saveThemeAsync(theme);

        RequestUtil.request("/callshow-account/api/app/material/addlikeorusecount",
                AddLikeOrUseCountData.class,
                (params) -> fillLikeOrUseParams(theme, params), ThemeManager::ignoreResult);
    }

    private static void fillLikeOrUseParams(ThemeData theme, Map params) {
        //  收藏 actionType = 1
        params.put("templateId", theme.getId());
        params.put("actionType", 1);
    }

    private static void ignoreResult(com.annimon.stream.Optional e) {
    }

    public static List<ThemeData> getThemeList() {
        // Returns every row flagged isTheme: the current theme and the per-contact rows, but not
        // saved copies or liked rows unless they also carry that flag.
        return themeBox.query().equal(ThemeData_.isTheme, true).build().find();
    }

    public static void reapplyCurrentTheme() {
        ThemeData theme = getCurrentTheme();
        // 没有当前主题时（如新安装）无事可做
        if (theme == null) {
            return;
        }
        // 只取当前主题对应的文件路径，结果不使用（取视频路径时会创建视频目录）
        if (theme.isVideo()) {
            // These lookups run only when an apply flow set the matching download flag.
            if (theme.isVideoDownloadSuccess()) {
                getCurrentVideoPath();
                getSavedAudioPath();
            }
        } else if (theme.isImageDownloadSuccess()) {
            getCurrentImagePath();
        }
    }
}
