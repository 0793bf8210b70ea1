package com.obraren.callshow.util;

import com.annimon.stream.function.Consumer;
import com.obraren.callshow.base.bean.ThemeData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.test.rommatch.activity.PermissionRequester;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点：每个事件组装属性后交给神策 SDK（未初始化时为空操作）并写日志，不抛异常
 */
public final class StatisticsUtil {

    private static final String TAG = "StatisticsUtil";

    private StatisticsUtil() {
    }

    public static void track(String event, JSONObject props) {
        LogUtil.log(TAG, event + " " + props);
        SensorsDataAPI.sharedInstance().track(event, props);
    }

    /**
     * 属性按 key, value, key, value… 传入
     */
    private static void track(String event, Object... keyValues) {
        JSONObject props = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                props.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            LogUtil.log(TAG, event + " bad property: " + e);
        }
        track(event, props);
    }

    private static void track(String event, Consumer<Map<String, Object>> fill) {
        Map<String, Object> map = new HashMap<>();
        fill.accept(map);
        track(event, new JSONObject(map));
    }

    private static void trackTheme(String event, ThemeData theme, int position, String source) {
        track(event, "cs_app_template_id", theme.getId(), "cs_app_template_name", theme.getTitle(),
                "cs_app_category_name", theme.getTemplateTypeName(), "cs_app_template_type", theme.isVideo() ? 1 : 2,
                "cs_app_template_index", position, "cs_app_template_source", source);
    }

    public static void trackClick(String page, String element, String value) {
        track("CSAppClick", "cs_app_page_title", page, "cs_app_element_name", element, "cs_app_element_value", value);
    }

    public static void trackDialogShow(String page, int dialogType) {
        track("CSAppPopupShow", "cs_app_page_title", page, "cs_app_popup_type", dialogType);
    }

    public static void trackDialogClick(String page, int dialogType, String button) {
        track("CSAppPopupClick", "cs_app_page_title", page, "cs_app_popup_type", dialogType, "cs_app_element_name", button);
    }

    public static void trackPageView(String page, String extra) {
        track("CSAppPageView", "cs_app_page_title", page, "cs_app_page_extra", extra);
    }

    /**
     * @param success 1 = 请求成功，0 = 失败
     */
    public static void trackAdRequest(int scene, String statId, String extra, String adId, int success) {
        track("CSAppAdRequest", "cs_app_ad_scene", scene, "cs_app_ad_stat_id", statId, "cs_app_ad_extra", extra,
                "cs_app_ad_id", adId, "cs_app_ad_success", success);
    }

    public static void trackAdShow(String statId, int adType, int position, String adId, int scene, String extra) {
        trackAd("CSAppAdShow", statId, adType, position, adId, scene, extra);
    }

    public static void trackAdClick(String statId, int adType, int position, String adId, int scene, String extra) {
        trackAd("CSAppAdClick", statId, adType, position, adId, scene, extra);
    }

    private static void trackAd(String event, String statId, int adType, int position, String adId, int scene, String extra) {
        track(event, "cs_app_ad_stat_id", statId, "cs_app_ad_type", adType, "cs_app_ad_index", position,
                "cs_app_ad_id", adId, "cs_app_ad_scene", scene, "cs_app_ad_extra", extra);
    }

    public static void trackSetupFailReason(Consumer<Map<String, Object>> fill) {
        track("CSAppSetupFail", fill);
    }

    public static void trackSetupResult(Consumer<Map<String, Object>> fill) {
        track("CSAppSetupResult", fill);
    }

    public static void trackTemplateShow(Consumer<Map<String, Object>> fill) {
        track("CSAppTemplateShow", fill);
    }

    public static void trackThemeView(ThemeData theme, int position, String source) {
        trackTheme("CSAppTemplateView", theme, position, source);
    }

    public static void trackLike(ThemeData theme, int position, String source) {
        trackTheme("CSAppTemplateLike", theme, position, source);
    }

    public static void trackItemShow(ThemeData theme, int position, String source) {
        trackTheme("CSAppTemplateItemShow", theme, position, source);
    }

    public static void trackAddAppWidget(String source, boolean supported) {
        track("CSAppAddAppWidget", "cs_app_source", source, "cs_app_is_supported", supported);
    }

    /**
     * 特殊权限的可读名称
     */
    public static String getPrivilegeName(Integer id) {
        return PermissionRequester.getPermissionName(id);
    }

    public static void trackNotifyState(boolean enabled) {
        track("CSAppNotifyState", "cs_app_is_open", enabled);
    }

    public static void trackSplashFinish() {
        track("CSAppSplashFinish");
    }

    public static void trackPushClick(String msgId, String title, String content, String label, int source) {
        track("CSAppPushClick", "cs_app_push_id", msgId, "cs_app_push_title", title, "cs_app_push_content", content,
                "cs_app_push_label", label, "cs_app_push_source", source);
    }

    public static void trackPermissionState(boolean allPrivileges, boolean appWidgetAdded) {
        track("CSAppPermissionState", "cs_app_all_privilege", allPrivileges, "cs_app_widget_added", appWidgetAdded);
    }

    public static void trackCount(String page, int count) {
        track("CSAppCount", "cs_app_page_title", page, "cs_app_count", count);
    }

    public static void trackSwitch(String page, boolean on) {
        track("CSAppSwitch", "cs_app_page_title", page, "cs_app_is_open", on);
    }

    public static void trackPermission(boolean click, boolean granted, String name) {
        track("CSAppPermission", "cs_app_is_click", click, "cs_app_is_open", granted, "cs_app_authority_name", name);
    }
}
