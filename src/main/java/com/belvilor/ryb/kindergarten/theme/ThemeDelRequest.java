/*
 * Deletes themes by sending an MSG_THEME_DEL message through a DataHandler. removeTheme wraps a
 * single id in a one-element list. The body's toJson adds a themeList array built from the ids
 * with themeId as key, logs any JSON error and returns the body anyway.
 */
package com.belvilor.ryb.kindergarten.theme;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.DataHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;

/**
 * 功能：主题删除
 */
public class ThemeDelRequest extends DataHandler {

    public static final String DEL_MESSAGE_TYPE = "MSG_THEME_DEL";

    public ThemeDelRequest() {
        super(DEL_MESSAGE_TYPE);
    }

    public void removeTheme(String themeId) {
        send(new ThemeDelBody(themeId));
    }

    private class ThemeDelBody extends NoOpRequest {

        List<String> themeIds;

        ThemeDelBody(String themeId) {
            // The capacity is 1 because the single-id path only ever holds one element.
            themeIds = new ArrayList<>(1);
            themeIds.add(themeId);
        }

        ThemeDelBody(List<String> themeIds) {
            this.themeIds = themeIds;
        }

        @Override
        public JSONObject toJson() {
            JSONObject body = super.toJson();

            try {
                // The same keyed array layout as the add request is used, so both messages carry
                // their themes in the same shape.
                JSONArray themes = JsonArrayUtils.toKeyedArray("themeId", themeIds);
                body.putOpt("themeList", themes);
            } catch (JSONException e) {
                Logger.logException(e);
            }

            return body;
        }
    }
}
