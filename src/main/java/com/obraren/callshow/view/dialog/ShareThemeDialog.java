/*
 * Not a Dialog itself: showDialog builds an ACTION_SEND text intent, opens the system chooser
 * titled 分享来电秀 from the given activity, then records a click tagged with the source name and the
 * theme title.
 */
package com.obraren.callshow.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.callshow.base.bean.ThemeData;
import com.obraren.callshow.util.StatisticsUtil;

/**
 * 分享主题：系统分享面板，内容为标题 + 分享地址（没有时用视频地址）
 */
public class ShareThemeDialog {

    private final Activity mActivity;
    private final ThemeData mTheme;
    private final String mFrom;

    public ShareThemeDialog(Activity activity, ThemeData theme, String from) {
        mActivity = activity;
        mTheme = theme;
        mFrom = from;
    }

    public void showDialog() {
        // TextUtils.isEmpty treats null and empty alike, so either one falls back to the video
        // URL.
        String url = TextUtils.isEmpty(mTheme.getShareUrl()) ? mTheme.getVideoUrl() : mTheme.getShareUrl();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, mTheme.getTitle() + " " + url);
        mActivity.startActivity(Intent.createChooser(send, "分享来电秀"));
        StatisticsUtil.trackClick(mFrom, "分享", mTheme.getTitle());
    }
}
