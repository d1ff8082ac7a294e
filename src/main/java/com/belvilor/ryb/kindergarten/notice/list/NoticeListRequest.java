/*
 * Loads a notice list of NoticeInfo items, passing "noticeList" to the base handler, and filters
 * the request by a type value. reloadByType stores the type and refreshes. The inner TypeRequest
 * reads the outer type field when it is serialised, so every request from createRequest carries
 * the current type.
 */
package com.belvilor.ryb.kindergarten.notice.list;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.kindergarten.notice.NoticeInfo;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告，通告，通知列表请求
 *
 */
public class NoticeListRequest extends AbilityListHandler<NoticeInfo> {
    /**
     * 请求消息主键
     */
    public static final String messageKey = "MSG_NOTICE_LIST";

    private int type;

    public NoticeListRequest() {
        super(messageKey, NoticeInfo.class, "noticeList");
    }

    @Override
    protected void onDataLoaded(List<NoticeInfo> items) {
        // Sorts the loaded list in place by NoticeInfo's natural order.
        Collections.sort(items);
    }

    public void reloadByType(int type) {
        // The type is set before refresh so the new request carries it.
        setType(type);
        refresh();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected BaseRequest createRequest(String userName) {
        TypeRequest request = new TypeRequest();
        // The request key is the user name passed in by the base handler.
        request.setKey(userName);
        return request;
    }

    private class TypeRequest extends BaseRequest {
        @Override
        public JSONObject toJson() {
            JSONObject jsonBody = super.toJson();
            try {
                // The type is read at serialisation time, not when the request was created.
                jsonBody.put("type", type);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return jsonBody;
        }
    }
}
