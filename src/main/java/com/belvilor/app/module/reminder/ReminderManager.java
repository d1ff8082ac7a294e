/*
 * Holds a process-wide switch for in-app reminders, on by default.
 */
package com.belvilor.app.module.reminder;

/**
 * 应用内提醒开关
 */
public class ReminderManager {

    private static final ReminderManager INSTANCE = new ReminderManager();

    /**
     * volatile, so a change made on any thread is seen by readers on other threads.
     */
    private volatile boolean enabled = true;

    public static ReminderManager getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
