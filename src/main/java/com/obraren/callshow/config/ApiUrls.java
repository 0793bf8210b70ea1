/*
 * Holds the network endpoints as compile-time constants, which as interface fields are implicitly
 * public, static and final. Entries ending in _URL are absolute addresses, and three of them come
 * in pairs with a TEST_ variant beside the production one; choosing between a pair is left to the
 * caller. Entries ending in _PATH are relative, each starting with a slash and the same account
 * service prefix, and must be joined to a host before use.
 */
package com.obraren.callshow.config;

/**
 * @Desc API列表
 */
public interface ApiUrls {

    /**
     * 场景前端页面正式地址
     */
    String SCENE_FRONTEND_URL = "http://scene.example/scenead_frontend_service/common?funid=16&appid=1&isTab=1&hideTitle=1";

    /**
     * 场景前端页面测试地址
     */
    String TEST_SCENE_FRONTEND_URL = "http://test.scene.example/scenead_frontend_service/common?funid=16&appid=1&isTab=1&hideTitle=1";

    /**
     * 红包奖励列表
     */
    String RED_ENVELOPE_REWARD_LIST_PATH = "/callshow-account/api/redEnvelope/rewardList";

    /**
     * 红包提现
     */
    String RED_ENVELOPE_EXCHANGE_PATH = "/callshow-account/api/redEnvelope/exchange";

    /**
     * 联系客服
     */
    String HELP_SERVICE_URL = "https://www.service.example/frontend_callshow_service/common?appid=1&funid=1&service=help_service";

    /**
     * 帮助与反馈
     */
    String VIDEO_HELP_SERVICE_URL = "http://media.service.example/frontend_callshow_service/common?appid=1&funid=1&service=help_service";

    /**
     * 第三方用户登录测试地址
     */
    String TEST_THIRD_PARTY_SIGN_IN_URL = "http://test.scene.example/scenead_core_service/thirdParty/signIn";
    /**
     * 第三方用户登录地址
     */
    String THIRD_PARTY_SIGN_IN_URL = "http://scene.example/scenead_core_service/thirdParty/signIn";

    /**
     * 系统配置
     */
    String SYS_CONF_PATH = "/callshow-account/api/sys/conf";

    /**
     * 新功能渠道
     */
    String ROI_CHANNEL_PATH = "/callshow-account/api/feature/roi_channel";

    /**
     * 福利中心-任务中心-指示数据（测试）
     */
    String TEST_WELFARE_INDEX_GUIDE_URL = "http://test.scene.example/scenead_core_service/api/welfareCenter/indexGuide";

    /**
     * 福利中心-任务中心-指示数据
     */
    String WELFARE_INDEX_GUIDE_URL = "http://scene.example/scenead_core_service/api/welfareCenter/indexGuide";

    /**
     * 任务中心-积分-添加
     */
    String VIDEO_POINT_ADD_PATH = "/callshow-account/api/video/point/v2/add";

    /**
     * 任务中心-积分-加倍
     */
    String VIDEO_POINT_DOUBLE_PATH = "/callshow-account/api/video/point/double";

    /**
     * 任务中心-积分-基本信息
     */
    String VIDEO_POINT_INFO_PATH = "/callshow-account/api/video/point/info";

    /**
     * 任务中心-任务完成
     */
    String TASK_CENTER_COMPLETE_PATH = "/callshow-account/api/taskCenter/complete";

    /**
     * 任务中心-任务加倍
     */
    String TASK_CENTER_DOUBLE_PATH = "/callshow-account/api/taskCenter/double";

    /* ------------------------------以下是其他地址------------------------------*/
    String VIDEO_BASE_URL = "http://media.service.example";
    /**
     * These two bases differ in scheme: the video base uses plain HTTP, while the web base uses
     * HTTPS.
     */
    String WEB_BASE_URL = "https://www.service.example";

    /**
     * 素材分类列表
     */
    String MATERIAL_CLASSIFY_LIST_PATH = "/callshow-account/api/app/material/materialclassifylist";

    /**
     * 素材分类信息
     */
    String MATERIAL_CLASSIFY_INFO_PATH = "/callshow-account/api/app/material/materialclassifyInfo";

    /**
     * 素材音频
     */
    String MATERIAL_AUDIOS_PATH = "/callshow-account/api/app/material/audios";

    /**
     * 用户信息
     */
    String USER_INFO_PATH = "/callshow-account/api/user/userInfo";

    /**
     * 获取七牛token
     */
    String QINIU_TOKEN_PATH = "/callshow-account/api/sys/qiniuToken";

    /**
     * 意见反馈
     */
    String FEEDBACK_PATH = "/callshow-account/api/user/feedback";

    /**
     * 上报设备信息
     */
    String SET_DEVICE_INFO_PATH = "/callshow-account/api/user/setDeviceInfo";

    /**
     * App更新
     */
    String APP_UPDATE_PATH = "/callshow-account/api/sys/app/update";

    /**
     * 拉取是否屏蔽广告
     */
    String IS_ADVERT_SHIELD_PATH = "/callshow-account/api/sys/isAdvertShield";

    /**
     * 微信绑定
     */
    String WX_BINDING_PATH = "/callshow-account/api/user/wxBinding";
    /**
     * app Tab列表
     */
    String APP_TAB_LIST_PATH = "/callshow-account/api/app/tab/list";

    /**
     * 获取Banner列表
     */
    String BANNER_LIST_PATH = "/callshow-account/api/banner/list";

    /**
     * 获取banner浮窗列表
     */
    String BANNER_FLOAT_WINDOW_PATH = "/callshow-account/api/banner/fprbFloatWindow";

    /**
     * 领取新用户三天奖励
     */
    String NEW_THREE_AWARD_PATH = "/callshow-account/api/point/new_three_award";

    /**
     * 更新个推ID
     */
    String UPLOAD_GT_PATH = "/callshow-account/api/user/uploadGt";

    /**
     * 获取素材详情
     */
    String MATERIAL_DETAIL_PATH = "/callshow-account/api/app/material/detail";

    /**
     * 拉活/活跃度
     */
    String USER_ACTIVE_PATH = "/callshow-account/api/user/active";

    /**
     * 拉取公共过滤接口
     */
    String COMMON_FILTER_PATH = "/callshow-account/api/common_filter";

    /**
     * Like every _PATH here, this starts with the account service prefix and carries no host.
     */
    String PERMISSION_SCRIPT_PATH = "/callshow-account/api/app/permission/script";

    /**
     * 功能配置
     */
    String FEATURE_CONFIG_PATH = "/callshow-account/api/feature/config";

    /**
     * 外部浮窗配置
     */
    String OUTSIDE_WINDOW_CONF_PATH = "/callshow-account/api/feature/outSideWindowConf";

    /**
     * 推送状态更新
     */
    String UPDATE_PUSH_STATUS_PATH = "/callshow-account/api/user/updatePushStatus";

    /**
     * 用户注销
     */
    String LOGOUT_PATH = "/callshow-account/api/user/logout";

    /**
     * This is an absolute address, unlike the relative paths above, so it needs no base prepended.
     */
    String RING_FRIEND_URL = "https://tone.example/friend/YOUR_FRIEND_ID";
}
