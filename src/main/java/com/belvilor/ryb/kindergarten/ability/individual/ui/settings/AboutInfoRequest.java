/*
 * Task that sends the "ABOUT_INFO" message and parses the reply into an AboutInfo for
 * AboutFragment's callback.
 */
package com.belvilor.ryb.kindergarten.ability.individual.ui.settings;

import com.belvilor.app.common.task.CancelableTask;

/**
 * [获取公司简介]请求
 *
 */
public class AboutInfoRequest extends CancelableTask<AboutInfo> {
    public static final String TYPE = "ABOUT_INFO";

    public AboutInfoRequest() {
        super(TYPE, AboutInfo.class);
    }
}
