package com.belvilor.app.common.notify;

import android.app.Activity;

/**
 * 一条推送提示：应用在前台时应用内提示，否则发系统通知
 */
public interface Notifiable {

    void showNotification();

    void showInAppAlert();

    /**
     * @param top 当前最上层页面，可能为null
     * @return true时不提示
     */
    boolean shouldSkip(Activity top);
}
