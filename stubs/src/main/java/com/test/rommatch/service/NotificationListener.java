// Stand-in for the ROM permission SDK's notification listener: its only job is to exist, so notification access can be granted.
package com.test.rommatch.service;

import android.service.notification.NotificationListenerService;

public class NotificationListener extends NotificationListenerService {
}
