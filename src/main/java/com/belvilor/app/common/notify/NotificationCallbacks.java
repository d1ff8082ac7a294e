/*
 * Holds the callback that NotificationManager.showAlert invokes when its in-app alert is
 * confirmed.
 */
package com.belvilor.app.common.notify;

/**
 * 通知提示的回调
 */
public interface NotificationCallbacks {

    /**
     * 用户点了应用内提示的确认
     */
    interface ActionCallback {
        void onAlertConfirmed();
    }
}
