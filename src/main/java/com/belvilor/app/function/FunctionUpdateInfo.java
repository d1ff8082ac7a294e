/*
 * One function update entry parsed from JSON, a function id and its update count, read by
 * FunctionTipManager.
 */
package com.belvilor.app.function;

import common.lib.base.model.ListItem;

import org.json.JSONObject;

/**
 * 服务器返回的功能更新信息
 */
public class FunctionUpdateInfo extends ListItem {

    /**
     * 功能ID
     */
    int functionId;

    /** 功能有更新的数量 */
    int updateCount;

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            // optInt yields 0 for a missing or non-numeric field.
            functionId = json.optInt("functionId");
            updateCount = json.optInt("updateCount");
        }
    }

    @Override
    public String getId() {
        // The id is the decimal form of functionId; 12 becomes "12".
        return Integer.toString(functionId);
    }
}
