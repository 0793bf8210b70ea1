/*
 * Names the SharedPreferences keys the app reads and writes, as string constants. Each value is
 * the key actually stored, so changing a value leaves data saved under the old key unread.
 * Renaming a constant is harmless as long as its value stays the same. All values are camelCase
 * except KEY_PUSH_UPLOAD_RESPONSE, whose value repeats its constant name exactly. Several keys
 * have comments and others do not, so check where a key is read before reusing it.
 */
package com.obraren.callshow.config;

/**
 * @describe SharedPreferences的Key
 */
public class PreferenceKeys {

    /**
     * 程序是否第一次启动
     */
    public static final String IS_FIRST_LOAD = "isFirstLoad";
    public static final String IS_FIRST_SET_SHOW = "isFirstSetShow";
    /**
     * 应用商店审核中是否隐藏
     */
    public static final String IS_STORE_CHECK_HIDE = "isStoreCheckHide";
    public static final String TAB_ICON_DATA = "tabIconData";

    /**
     * 是否第一次进入SceneSdkFragment
     */
    public static final String IS_FIRST_IN_SCENE_SDK_FRAGMENT = "isFirstInSceneSdkFragment";
    /**
     * 第一次返回到主题详情页
     */
    public static final String IS_FIRST_BACK_THEME_DETAIL = "isFirstBackThemeDetail";

    /**
     * APP第一次启动时间
     */

    public static final String FIRST_OPEN_APP_TIME = "firstOpenAppTime";
    public static final String OAID = "oaid";

    /**
     * 当开启首页请求添加桌面小组件的开关后，是否已经请求添加过
     */
    public static final String IS_MAIN_REQUEST_ADD_APP_WIDGET = "isMainRequestAddAppWidget";
    /**
     * 保活桌面小组件是否已添加
     */
    public static final String IS_KEEP_ALIVE_APP_WIDGET_ADDED = "isKeepAliveAppWidgetAdded";
    /**
     * 桌面小组件添加是否成功的状态
     * true--添加成功过；false--没有添加成功过
     */
    public static final String APP_WIDGET_ADD_STATUS_EVER = "appWidgetAddStatusEver";

    /**
     * App上一次检测到的桌面小组件的数量
     */
    public static final String APP_WIDGET_COUNT = "appWidgetCount";


    /**
     * 推送信息上传接口服务器的返回
     */
    public static final String KEY_PUSH_UPLOAD_RESPONSE = "KEY_PUSH_UPLOAD_RESPONSE";

    public static final String PUSH_MSG = "pushMsg";

    public static final String MAIN_SELECTED_TAB = "mainSelectedTab";

    /**
     * 是否首次显示通知弹窗
     */
    public static final String IS_FIRST_SHOW_NOTIFY_DIALOG = "isFirstShowNotifyDialog";

    /**
     * 当前铃声名称
     */
    public static final String CURRENT_RING_NAME = "currentRingName";

    /**
     * 最近一次自启动的时间
     */
    public static final String LAST_AUTO_START_TIME = "lastAutoStartTime";

    /**
     * 自启动次数
     */
    public static final String AUTO_START_COUNT = "autoStartCount";

}
