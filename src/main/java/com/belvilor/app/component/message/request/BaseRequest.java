/*
 * Adds paging fields to the base message body; both are set through setters and written only when
 * meaningful.
 */
package com.belvilor.app.component.message.request;

import com.belvilor.app.core.json.request.NoOpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页请求消息体：分页游标（上一页最后一条的 id，首页为空）与每页条数
 */
public class BaseRequest extends NoOpRequest {

    private String key;

    private int pageSize;

    /**
     * @param key 分页游标，空表示首页
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * @return 每页条数，0 表示未设置
     */
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // The cursor is sent under the name lastId. A null or empty cursor is left out, which
            // marks the first page.
            if (null != key && !key.isEmpty()) {
                json.put("lastId", key);
            }
            // A page size of zero or below is omitted.
            if (pageSize > 0) {
                json.put("pageSize", pageSize);
            }
        } catch (JSONException e) {
            // put 对字符串与整数不会失败
        }
        return json;
    }
}
