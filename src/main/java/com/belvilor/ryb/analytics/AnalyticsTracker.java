/*
 * Sends analytics events to MobclickAgent, optionally tagged with the current user's school short
 * code. trackEvent builds the properties from the school and account held by InfoManager, then
 * passes them to trackEventWithParams. That method picks the MobclickAgent overload with or
 * without a parameter map. One lazily created instance is shared through getInstance.
 */
package com.belvilor.ryb.analytics;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.school.SchoolInfo;
import com.umeng.analytics.MobclickAgent;

import lib.common.base.util.StringUtils;

import java.util.Map;

/**
 * 统计跟踪
 */
public class AnalyticsTracker {

    /**
     * Holder idiom: the nested class is initialised on the first getInstance call, and JVM class
     * initialisation creates exactly one instance even under concurrent calls.
     */
    private static class InstanceHolder {
        static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    }

    public static AnalyticsTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // 事件类型
    public static final String  EVENT_ACTIVE = "ev_active";                   // 用户活跃

    /**
     * Returns null when either the school id or the account id is empty, so the event is then sent
     * without parameters. Otherwise it returns a map with the single key "school".
     */
    private Map<String, String> buildUserProperties() {
        SchoolInfo platform = InfoManager.getInstance().getSchoolInfo();
        ContactItem account = InfoManager.getInstance().getAccountInfo();
        if (StringUtils.isEmpty(platform.getId()) || StringUtils.isEmpty(account.getId())) {
            Logger.warn("user not login in.");
            return null;
        }

        Map<String, String> userParams = new ArrayMap<>();
        // 学校编码
        userParams.put("school", platform.getShortCode());
        return userParams;
    }

    /**
     * 上报事件（携带当前用户的profile信息）
     *
     * @param eventId 事件ID
     */
    public void trackEvent(String eventId) {
        trackEventWithParams(eventId, buildUserProperties());
    }

    /**
     * 上报事件（携带指定的属性信息）
     *
     * @param eventId 事件ID
     * @param params  事件参数属性
     */
    public void trackEventWithParams(String eventId, Map<String, String> params) {
        Logger.debug("eventId: ", eventId);
        Context context = AppEnvInitializer.getInstance().getContext();
        // A null map means no user properties are known, so the overload without parameters is
        // used.
        if (params == null) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, params);
        }
    }

}
