/*
 * Submit bean for a game completion, mapping the game id to "taskId", the anchor to "completeId"
 * and the title to "completion", the same keys CompletionItem uses.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品提交JSON对象
 */
public class CompletionSubmit extends PublishBean {

    /** 游戏ID */
    private String parentageTaskId;

    /**
     * 返回游戏ID参数
     */
    public String getParentageTaskId() {
        return parentageTaskId;
    }

    /**
     * 设置游戏ID参数
     */
    public void setParentageTaskId(String parentageTaskId) {
        this.parentageTaskId = parentageTaskId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // putOpt skips nulls, so a new upload with no anchor sends no "completeId".
            json.putOpt("taskId", getParentageTaskId());
            json.putOpt("completeId", getAnchor());
            json.putOpt("completion", getTitle());
        }
        catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        if (json != null) {
            // A missing "taskId" reads as "", while a missing anchor or title reads as null.
            setParentageTaskId(json.optString("taskId"));
            setAnchor(json.optString("completeId", null));
            setTitle(json.optString("completion", null));
        }
    }

}
