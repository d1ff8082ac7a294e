/*
 * Static entry point that reports the user-active event through the shared analytics tracker, with
 * the current user's properties attached.
 */
package com.belvilor.ryb.analytics;

/**
 * 用户活跃事件
 *
 */
public final class ActiveEventReporter {

    private ActiveEventReporter(){

    }

    public static void reportActive() {
        AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.EVENT_ACTIVE);
    }

}
