/*
 * Builds the JSON body of a paged list request by adding a function id and a content id to the
 * fields from BaseRequest.toJson.
 */
package com.belvilor.app.service.data.request;

import com.belvilor.app.component.message.request.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表的分页消息体：功能号与内容 id
 */
public class ListRequest extends BaseRequest {

    private int funcId;

    private String contId;

    public void setFuncId(int funcId) {
        this.funcId = funcId;
    }

    public void setContId(String contId) {
        this.contId = contId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Always written, as 0 when setFuncId was never called.
            json.put("functionId", funcId);
            // putOpt leaves the key out when contId is null.
            json.putOpt("contentId", contId);
        } catch (JSONException e) {
            // put 对整数与字符串不会失败
        }
        return json;
    }
}
