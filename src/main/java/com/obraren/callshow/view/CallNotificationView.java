/*
 * Wraps the RemoteViews of a call notification and writes the number and status strings into its
 * notification_content and notification_status views. The new text shows only once a notification
 * carrying these RemoteViews is posted again.
 */
package com.obraren.callshow.view;

import android.content.Context;
import android.widget.RemoteViews;

import com.obraren.callshow.R;

/**
 * 通知栏里的通话视图（notification_layout）：号码和通话状态
 */
public class CallNotificationView {

    private final RemoteViews mRemoteViews;

    public CallNotificationView(RemoteViews remoteViews, Context context) {
        mRemoteViews = remoteViews;
    }

    public void setContentText(String text) {
        mRemoteViews.setTextViewText(R.id.notification_content, text);
    }

    public void setStatusText(String text) {
        mRemoteViews.setTextViewText(R.id.notification_status, text);
    }
}
