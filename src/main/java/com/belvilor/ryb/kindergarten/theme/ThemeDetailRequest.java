/*
 * Fetches one theme as a ThemeInfo under MSG_THEME_DETAIL, either by theme id or by an id sent as
 * activityId. Each load builds a fresh body with only one of the two fields set. Because putOpt
 * skips null values, the JSON carries only the id that was given.
 */
package com.belvilor.ryb.kindergarten.theme;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

/**
 * 功能：主题详情
 */
public class ThemeDetailRequest extends CancelableTask<ThemeInfo> {

    public static final String DETAIL_MESSAGE_TYPE = "MSG_THEME_DETAIL";

    public ThemeDetailRequest() {
        super(DETAIL_MESSAGE_TYPE, ThemeInfo.class);
    }

    public void loadByThemeId(String themeId) {
        ThemeDetailBody body = new ThemeDetailBody();
        body.themeId = themeId;
        // The detail fragment calls this when it has a theme id and loadByActivityId with its
        // class id otherwise.
        send(body);
    }

    public void loadByActivityId(String activityId) {
        ThemeDetailBody body = new ThemeDetailBody();
        body.activityId = activityId;
        send(body);
    }

    private class ThemeDetailBody extends NoOpRequest {

        String themeId;

        String activityId;

        @Override
        public JSONObject toJson() {
            JSONObject body = super.toJson();

            try {
                body.putOpt("themeId", themeId);
                body.putOpt("activityId", activityId);
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return body;
        }
    }

}
