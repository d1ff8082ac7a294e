/*
 * Paged list of a class's daily albums, one ClassDailyRecord per day from the reply's dailyList.
 * loadByClassId stores the class and refreshes. Each page request adds classId to its body and
 * carries the cursor as its key.
 */
package com.belvilor.ryb.kindergarten.daily;

import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.function.request.AbilityListHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级每日相册列表（每天一条：日期、照片数、首张照片）
 */
public class ClassAlbumRequest extends AbilityListHandler<ClassDailyRecord> {

    public static final String MSG_CLASS_ALBUM_LIST = "MSG_CLASS_ALBUM_LIST";

    private String classId;

    public ClassAlbumRequest() {
        super(MSG_CLASS_ALBUM_LIST, ClassDailyRecord.class, "dailyList");
    }

    /** 查询该班级的每日相册（从首页开始） */
    public void loadByClassId(String classId) {
        // Set before refresh so the first page is requested for this class.
        this.classId = classId;
        refresh();
    }

    @Override
    protected BaseRequest createRequest(String cursor) {
        BaseRequest body = new BaseRequest() {
            @Override
            public JSONObject toJson() {
                JSONObject json = super.toJson();
                try {
                    // Read at serialization time; a null classId is left out of the body.
                    json.putOpt("classId", classId);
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
