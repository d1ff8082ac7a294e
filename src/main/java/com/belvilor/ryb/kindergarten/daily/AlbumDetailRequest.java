/*
 * Paged list request for one class's album on one day, with items read from the reply's resList as
 * ResourceInfo. load stores the class and date and calls refresh. Each page request built in
 * createRequest reads those fields when its body is serialized and carries the paging cursor as
 * its key.
 */
package com.belvilor.ryb.kindergarten.daily;

import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.function.request.AbilityListHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级某一天的相册资源
 */
public class AlbumDetailRequest extends AbilityListHandler<ResourceInfo> {

    public static final String MSG_CLASS_ALBUM_DETAIL = "MSG_CLASS_ALBUM_DETAIL";

    private String classId;

    private String date;

    public AlbumDetailRequest() {
        super(MSG_CLASS_ALBUM_DETAIL, ResourceInfo.class, "resList");
    }

    /** 查询该班级在 date 这一天的资源（从首页开始） */
    public void load(String classId, String date) {
        // Both fields are set before refresh so the first page's body sees the new class and date.
        this.classId = classId;
        this.date = date;
        refresh();
    }

    @Override
    protected BaseRequest createRequest(String cursor) {
        BaseRequest body = new BaseRequest() {
            @Override
            public JSONObject toJson() {
                JSONObject json = super.toJson();
                try {
                    // Read when the body is serialized, not when the request object is made; a
                    // null class or date is left out by putOpt.
                    json.putOpt("classId", classId);
                    json.putOpt("date", date);
                } catch (JSONException e) {
                    // putOpt 对字符串值不会失败
                }
                return json;
            }
        };
        body.setKey(cursor);
        return body;
    }
}
