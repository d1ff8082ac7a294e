/*
 * Tracks whether the screen is on and unlocked through a broadcast receiver that writes a shared
 * Flag. getInstance creates the singleton and, if AppEnvInitializer already has a context,
 * registers the receiver on the application context for screen-off, screen-on and user-present
 * broadcasts. Callers poll getFlag().isSet(). The flag starts true and changes only when one of
 * those broadcasts arrives.
 */
package com.belvilor.app.device.screen;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvilor.app.core.env.AppEnvInitializer;

/**
 * 屏幕状态：亮屏且已解锁时标志为真（可以弹框），灭屏或锁屏时为假
 */
public class ScreenState {

    public static class Flag {

        /**
         * volatile because the receiver writes it while other threads may read it.
         */
        private volatile boolean set = true;

        public boolean isSet() {
            return set;
        }

        void set(boolean set) {
            this.set = set;
        }
    }

    private static ScreenState instance;

    private final Flag flag = new Flag();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                flag.set(false);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                flag.set(true);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // Screen-on alone is not enough: the flag is true only if no keyguard is locked;
                // otherwise it stays false until USER_PRESENT. A missing KeyguardManager counts as
                // unlocked.
                flag.set(keyguard == null || !keyguard.isKeyguardLocked());
            }
        }
    };

    /**
     * 第一次取实例时在应用上下文上注册屏幕广播；应用尚未初始化时标志保持为真
     */
    public static synchronized ScreenState getInstance() {
        if (instance == null) {
            instance = new ScreenState();
            Context context = AppEnvInitializer.getInstance().getContext();
            if (context != null) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_USER_PRESENT);
                context.getApplicationContext().registerReceiver(instance.receiver, filter);
            }
        }
        return instance;
    }

    public Flag getFlag() {
        return flag;
    }
}
