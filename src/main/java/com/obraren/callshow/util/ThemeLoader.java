/*
 * Wraps an Android CountDownTimer that ticks every 1000 ms. start builds, stores and starts a new
 * timer on each call, and cancel stops and forgets the stored one.
 */
package com.obraren.callshow.util;

import android.os.CountDownTimer;

/**
 * 红包倒计时：每秒回调一次剩余的天、时、分、秒，到点回调 onFinish（主线程）
 */
public class ThemeLoader {

    private CountDownTimer timer;

    public void start(long millis, CountdownListener listener) {
        timer = new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 向上取整到秒，首个回调显示完整的剩余时间
                long seconds = (millisUntilFinished + 999L) / 1000L;
                // Example: 90,061,000 ms left gives 90061 s, shown as 1 day, 1 hour, 1 minute and
                // 1 second.
                listener.onTick((int) (seconds / 86400L), (int) (seconds / 3600L % 24L),
                        (int) (seconds / 60L % 60L), (int) (seconds % 60L));
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            // Cleared so that a second cancel does nothing.
            timer = null;
        }
    }

    public interface CountdownListener {
        void onTick(int day, int hour, int minutes, int seconds);

        void onFinish();
    }
}
