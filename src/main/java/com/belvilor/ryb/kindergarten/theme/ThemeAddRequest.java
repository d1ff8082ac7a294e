/*
 * Sends an MSG_THEME_ADD message that binds a list of theme ids to a class. addThemes wraps the
 * class id and the ids in a fresh body, and the body's toJson adds classId and a themeList array
 * to the base fields. The handler is set up with ThemeInfo and the themeList key, but onDataLoaded
 * does nothing with the loaded items.
 */
package com.belvilor.ryb.kindergarten.theme;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;

/**
 * 功能：主题添加
 */
public class ThemeAddRequest extends AbilityListHandler<ThemeInfo> {

    public static final String ADD_MESSAGE_TYPE = "MSG_THEME_ADD";

    public ThemeAddRequest() {
        super(ADD_MESSAGE_TYPE, ThemeInfo.class, "themeList");
    }

    @Override
    public int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected void onDataLoaded(List<ThemeInfo> items) {

    }

    public void addThemes(String classId, List<String> themeIds) {
        // The body stores the caller's list reference without copying it.
        sendRequest(new ThemeAddBody(classId, themeIds));
    }

    private class ThemeAddBody extends BaseRequest {

        String classId;

        List<String> themeIds;

        ThemeAddBody(String classId, List<String> themeIds) {
            this.classId = classId;
            this.themeIds = themeIds;
        }

        @Override
        public JSONObject toJson() {
            JSONObject body = super.toJson();

            try {
                body.putOpt("classId", classId);
                // The themeList array is built from the ids, with themeId as the key for each
                // entry.
                JSONArray themes = JsonArrayUtils.toKeyedArray("themeId", themeIds);
                body.putOpt("themeList", themes);
            } catch (JSONException e) {
                // If a put fails, the exception is only logged and the partly filled body is still
                // returned.
                Logger.logException(e);
            }

            return body;
        }
    }

}
