package com.obraren.callshow;

/**
 * Every name embeds the application id com.obraren.crazycallshow, so these must change whenever
 * APPLICATION_ID changes. The Getui name puts the id at the end instead of the front.
 */
public final class Permissions {

    public static final class PushPermissions {
        public static final String PUSH_MESSAGE = "com.obraren.crazycallshow.push.permission.MESSAGE";
        public static final String C2D_MESSAGE = "com.obraren.crazycallshow.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.obraren.crazycallshow.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.obraren.crazycallshow.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.obraren.crazycallshow.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.obraren.crazycallshow.permission.PUSH_WRITE_PROVIDER";
        public static final String KW_SDK_BROADCAST = "com.obraren.crazycallshow.permission.KW_SDK_BROADCAST";
        public static final String GETUI_SERVICE = "getui.permission.GetuiService.com.obraren.crazycallshow";
    }
}
