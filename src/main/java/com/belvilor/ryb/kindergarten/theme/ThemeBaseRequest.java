/*
 * Requests the themes of one class under MSG_THEME_BASE. loadByClassId sends a body whose JSON
 * adds classId to the base fields. Like the add request, it is set up with ThemeInfo and the
 * themeList key, reports the largest int as its page size and leaves onDataLoaded empty.
 */
package com.belvilor.ryb.kindergarten.theme;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;

public class ThemeBaseRequest extends AbilityListHandler<ThemeInfo> {

    public static final String BASE_MESSAGE_TYPE = "MSG_THEME_BASE";

    public ThemeBaseRequest() {
        super(BASE_MESSAGE_TYPE, ThemeInfo.class, "themeList");
    }

    @Override
    public int getPageSize() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected void onDataLoaded(List<ThemeInfo> items) {

    }

    public void loadByClassId(String classId) {
        sendRequest(new ThemeBaseBody(classId));
    }

    private class ThemeBaseBody extends BaseRequest {

        String classId;

        ThemeBaseBody(String classId) {

            this.classId = classId;
        }

        @Override
        public JSONObject toJson() {
            JSONObject body = super.toJson();

            try {
                // org.json's putOpt writes nothing when the value is null, so a null classId is
                // left out of the body.
                body.putOpt("classId", classId);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return body;
        }
    }
}
