/*
 * Loads the theme list for a class under MSG_THEME_LIST. loadList stores the class id and a type
 * flag in fields and then calls refresh. createRequest builds the body, and its toJson reads those
 * fields, so they must be set before a request goes out. Loaded lists are sorted by stage in
 * place.
 */
package com.belvilor.ryb.kindergarten.theme;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;

/**
 * 功能：主题列表
 */
public class ThemeListRequest extends AbilityListHandler<ThemeInfo> {

    public static final String LIST_MESSAGE_TYPE = "MSG_THEME_LIST";

    private int listType;

    private String classId;

    public ThemeListRequest() {
        super(LIST_MESSAGE_TYPE, ThemeInfo.class, "themeList");
    }

    @Override
    protected void onDataLoaded(List<ThemeInfo> returnList) {
        Collections.sort(returnList, new Comparator<ThemeInfo>() {
            @Override
            public int compare(ThemeInfo lhs, ThemeInfo rhs) {
                // Sorts by ascending stage: comparing stage 3 with stage 1 gives 2, so the stage-1
                // theme comes first. Collections.sort is stable, so themes of the same stage keep
                // their server order.
                return lhs.getStage() - rhs.getStage();
            }
        });
    }

    /**
     * 请求列表数据
     *
     * @param classId 班级ID
     * @param isValid 为 true 时请求类型为 1，否则为 0
     */
    public void loadList(String classId, boolean isValid) {
        listType = isValid ? 1 : 0;
        this.classId = classId;
        refresh();
    }

    @Override
    protected BaseRequest createRequest(String lastItem) {
        BaseRequest body = new ThemeListBody();
        // The paging key passed in is set on the new body.
        body.setKey(lastItem);
        return body;
    }

    private class ThemeListBody extends BaseRequest {

        @Override
        public JSONObject toJson() {
            JSONObject body = super.toJson();
            try {
                // Uses put, so type is always present: 1 or 0, or 0 if loadList was never called.
                body.put("type", listType);
                body.putOpt("classId", classId);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return body;
        }
    }

}
