/*
 * Central place for starting app pages and system screens. Methods taking a Context go through
 * start, which adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity. Methods routed
 * through startActivity swallow ActivityNotFoundException, so a missing handler only logs.
 * handleRedirect parses a JSON payload into an Advertisement and dispatches on its redirect type,
 * reusing openWebPage and ExternalUrlUtil.
 */
package com.obraren.callshow.util;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;

import com.google.gson.Gson;
import com.obraren.callshow.activity.AboutActivity;
import com.obraren.callshow.activity.DarkThemeDetailsActivity;
import com.obraren.callshow.activity.FeedbackActivity;
import com.obraren.callshow.activity.FixToolActivity;
import com.obraren.callshow.activity.MainActivity;
import com.obraren.callshow.activity.MineLikeActivity;
import com.obraren.callshow.activity.PrivacyPolicyActivity;
import com.obraren.callshow.activity.ServiceListActivity;
import com.obraren.callshow.activity.SettingActivity;
import com.obraren.callshow.activity.WebViewActivity;
import com.obraren.callshow.base.bean.Advertisement;
import com.obraren.callshow.bean.VideoActivityData;
import com.obraren.callshow.config.ApiUrls;

/**
 * 页面跳转；Context 不是 Activity 时加 FLAG_ACTIVITY_NEW_TASK
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /**
     * Starting an activity from an application or service context without FLAG_ACTIVITY_NEW_TASK
     * throws, so the flag is added only in that case.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 回到首页并切到 tab
     */
    public static void navigate(int tab, Context context) {
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, finishing pages above it and
        // delivering the tab extra through onNewIntent rather than creating a second copy.
        Intent intent = new Intent(context, MainActivity.class)
                .putExtra("tab", tab)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        start(context, intent);
    }

    /**
     * 按 redirectDto 跳转：1 应用内网页，2 主题详情，4/5 外部浏览器
     */
    public static void handleRedirect(Activity activity, String json, View anchor) {
        // Gson returns null for a null or empty string, which ends here without navigating;
        // malformed JSON makes fromJson throw instead.
        Advertisement dto = new Gson().fromJson(json, Advertisement.class);
        if (dto == null) {
            return;
        }
        String[] urls = dto.getRedirectUrls();
        // Only the first redirect URL is used. A missing or empty array leaves url null; type 1
        // skips it, and types 4 and 5 hand it to openInBrowser, which ignores empty URLs.
        String url = urls != null && urls.length > 0 ? urls[0] : null;
        switch (dto.getRedirectType()) {
            case 1:
                if (url != null) {
                    openWebPage(activity, url);
                }
                break;
            case 2:
                // Type 2 ignores the URLs and opens the theme detail page for getRedirectId,
                // tagged with a push-click source.
                DarkThemeDetailsActivity.startFromActivityWithTemplate(activity, new VideoActivityData("push_click", "跳转"), dto.getRedirectId());
                break;
            case 4:
            case 5:
                ExternalUrlUtil.openInBrowser(url);
                break;
            default:
                break;
        }
    }

    public static void openWebPage(Context context, String url) {
        // Defaults: not full screen, no white status bar, and background -1, all passed as intent
        // extras to WebViewActivity.
        openWebPage(context, url, false, false, -1);
    }

    public static void openWebPage(Context context, String url, boolean fullScreen, boolean whiteStatus, int bgColor) {
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("url", url)
                .putExtra("fullScreen", fullScreen)
                .putExtra("isWhiteStatus", whiteStatus)
                .putExtra("background", bgColor);
        start(context, intent);
    }

    /**
     * openAbout, openSetting and openFixTool call the Activity directly, so they neither add
     * NEW_TASK nor catch ActivityNotFoundException.
     */
    public static void openAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    public static void openMyLike(Context context) {
        start(context, new Intent(context, MineLikeActivity.class));
    }

    public static void openFeedback(Context context) {
        start(context, new Intent(context, FeedbackActivity.class));
    }

    public static void openSetting(Activity activity, boolean storeCheckHide) {
        activity.startActivity(new Intent(activity, SettingActivity.class).putExtra("isStoreCheckHide", storeCheckHide));
    }

    public static void openFixTool(Activity activity) {
        activity.startActivity(new Intent(activity, FixToolActivity.class));
    }

    public static void openFaq(Context context) {
        openWebPage(context, ApiUrls.HELP_SERVICE_URL);
    }

    public static void openPrivacyPolicy(Context context) {
        start(context, new Intent(context, PrivacyPolicyActivity.class));
    }

    public static void openServiceAgreement(Context context) {
        start(context, new Intent(context, ServiceListActivity.class));
    }

    /**
     * 用指定应用打开链接
     */
    public static void openInApp(Activity activity, String url, String packageName) {
        // setPackage restricts the view intent to that one app; if it is not installed, the start
        // fails and startActivity below only logs it.
        startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName));
    }

    /**
     * 请求成为默认电话应用
     */
    public static void toCallPageGuide(Activity activity) {
        Intent intent;
        // From Android 10 the dialer role is requested through RoleManager; earlier versions use
        // TelecomManager's change-default-dialer intent, naming this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = activity.getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_DIALER);
        } else {
            intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.getPackageName());
        }
        startActivity(activity, intent);
    }

    /**
     * 打开特殊权限的系统设置：1 悬浮窗，2 通知使用权，31 修改系统设置，其余为应用详情
     */
    public static void toPermissionSetting(Activity activity, int id) {
        // A package: URI for this app makes the overlay, write-settings and app-details screens
        // open on this app's own entry.
        Uri pkg = Uri.fromParts("package", activity.getPackageName(), null);
        Intent intent;
        switch (id) {
            case 1:
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
                break;
            case 2:
                // The notification-listener screen takes no package URI, so it opens the general
                // list rather than this app's entry.
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                break;
            case 31:
                intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, pkg);
                break;
            default:
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
                break;
        }
        startActivity(activity, intent);
    }

    /**
     * 没有可处理的页面时忽略
     */
    public static void startActivity(Activity activity, Intent intent) {
        // Wraps a start so that a device without a matching screen only logs the intent instead of
        // crashing.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.log("ActivityNavigator", "no activity for " + intent);
        }
    }
}
